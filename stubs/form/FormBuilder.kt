/*
 * Stand-in for the form validation library, which no registry serves: each field is a
 * TextInputLayout whose text is checked against its rules; a failed rule shows its description as the
 * field's error, a passed one clears it.
 */
package form

import android.app.Activity
import androidx.core.app.ActivityCompat
import com.google.android.material.textfield.TextInputLayout

class FormBuilder(private val activity: Activity) {

    private val fields = mutableListOf<Field>()

    fun addField(id: Int, rules: Field.() -> Unit) {
        fields += Field(id).apply(rules)
    }

    fun validate(): Result = Result(fields.map { it.validate() }.all { it })

    class Result(private val valid: Boolean) {
        fun isValid(): Boolean = valid
    }

    inner class Field(private val id: Int) {
        private val rules = mutableListOf<LengthRule>()

        fun length(): LengthRule = LengthRule().also { rules += it }

        fun validate(): Boolean {
            val layout = ActivityCompat.requireViewById<TextInputLayout>(activity, id)
            val text = layout.editText?.text?.toString().orEmpty()
            val failed = rules.firstOrNull { it.length > text.length }
            layout.error = failed?.description
            return failed == null
        }
    }

    class LengthRule {
        var length = 0
            private set
        var description: String? = null
            private set

        fun atLeast(length: Int): LengthRule = apply { this.length = length }

        fun description(description: String): LengthRule = apply { this.description = description }
    }
}
