/*
 * Shows the help screen: inflates the layout, sets up the toolbar with a close icon as its up
 * button, pads the app bar by the top system inset, and adds the help fragment only on a first
 * start. Up navigation finishes the activity, and the menu hides its own help entry.
 */
package de.dalrovia.authenticator.app.presentation.help

import android.os.Bundle
import android.view.Menu
import base.BaseActivity
import app.ui.binding.HelpContentBinding
import de.dalrovia.android.authenticator.app.R
import fragment.HelpFragment
import app.insets.addSystemWindowInsetToPadding

class HelpActivity: BaseActivity() {

    private lateinit var viewBinding: HelpContentBinding

    override fun onSupportNavigateUp(): Boolean {
        // Up closes this screen instead of navigating to a parent activity.
        finish()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = HelpContentBinding.inflate(layoutInflater)
        setContentView(viewBinding.coordinator)
        setSupportActionBar(viewBinding.toolbar)
        supportActionBar?.let {
            it.setTitle(R.string.title_help)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp)
        }
        val appBar = viewBinding.appBar
        appBar.addSystemWindowInsetToPadding(top = true)

        // Add the Help Fragment.
        if (savedInstanceState == null) {
            // After recreation the fragment manager restores the existing fragment, so adding it
            // again would stack a duplicate.
            val helpFragment = HelpFragment()
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragment_container, helpFragment, "TAG_MAIN_FRAGMENT")
                .commit()
        }
    }

    /**
     * Initialize the contents of the Activity's standard options menu,
     * hiding the help item.
     *
     * @param menu The options menu in which you place your items.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Requires the menu built by the base class to contain action_help, since findItem returns
        // null otherwise.
        menu.findItem(R.id.action_help).setVisible(false)
        return true
    }
}
