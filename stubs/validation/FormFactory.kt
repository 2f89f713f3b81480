/*
 * Stand-in for the form validation library, which no registry serves: builds a FormBuilder for the
 * fields of an activity.
 */
package validation

import android.app.Activity
import form.FormBuilder

object FormFactory {
    fun create(activity: Activity, build: (FormBuilder) -> Unit): FormBuilder = FormBuilder(activity).also(build)
}
