/*
 * Shows the help text in a padded TextView that is built in code instead of from a layout file.
 */
package fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import de.dalrovia.android.authenticator.app.R

/**
 * Shows the help text.
 */
class HelpFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            // Converts 16 dp to pixels, truncated toward zero: at a density of 2.625 this gives
            // 42.
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            setText(R.string.help_text)
        }
}
