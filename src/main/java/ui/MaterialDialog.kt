package ui

import androidx.activity.ComponentActivity
import app.insets.createCustomized
import com.afollestad.materialdialogs.MaterialDialog

/**
 * A dialog bound to this activity, set up by [block]; null unless the activity is at least created.
 */
fun ComponentActivity.safeMaterialDialog(block: MaterialDialog.() -> Unit): MaterialDialog? = createCustomized(this, block)
