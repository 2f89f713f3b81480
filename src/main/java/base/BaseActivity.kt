/*
 * Common base for the app's activities: each one goes edge to edge when created and carries the
 * main menu with its Help item.
 */
package base

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import app.insets.goEdgeToEdge
import de.dalrovia.android.authenticator.app.R
import de.dalrovia.authenticator.app.presentation.help.HelpActivity

/**
 * Base of the app's screens: drawn edge to edge, with an options menu whose Help item opens [HelpActivity].
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.goEdgeToEdge()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        // Returning true makes the inflated menu show.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = if (item.itemId == R.id.action_help) {
        // The Help item is handled here. Any other item goes on to AppCompatActivity.
        startActivity(Intent(this, HelpActivity::class.java)); true
    } else super.onOptionsItemSelected(item)
}
