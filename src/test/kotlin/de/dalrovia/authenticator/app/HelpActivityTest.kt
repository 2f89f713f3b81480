/*
 * Opens HelpActivity from the Help menu item of LoginActivity, checks its toolbar and its help
 * text, then leaves through the up button.
 */
package de.dalrovia.authenticator.app

import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.appbar.MaterialToolbar
import de.dalrovia.android.authenticator.app.R
import de.dalrovia.authenticator.app.presentation.help.HelpActivity
import de.dalrovia.authenticator.app.presentation.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HelpActivityTest {

    @Test
    fun helpOpensFromTheLoginMenuAndCloses() {
        setUpApp()
        val login = Robolectric.buildActivity(LoginActivity::class.java, loginIntent()).setup().get()
        // The Help item comes from the menu of BaseActivity; clicking it queues the HelpActivity
        // intent that is read next.
        shadowOf(login).clickMenuItem(R.id.action_help)
        val help = Robolectric.buildActivity(HelpActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        // Idling the main looper lets the work still queued finish before the checks run.
        shadowOf(Looper.getMainLooper()).idle()

        val toolbar = help.view<MaterialToolbar>(R.id.toolbar)
        assertTrue(toolbar.isShown)
        assertEquals(help.getString(R.string.title_help), toolbar.title)
        assertNotNull(toolbar.navigationIcon)
        // The first child of the container is the TextView that HelpFragment builds.
        assertEquals(help.getString(R.string.help_text), (help.view<FrameLayout>(R.id.fragment_container).getChildAt(0) as TextView).text.toString())
        // HelpActivity hides its own Help item, so Help cannot be opened on top of itself.
        assertFalse(toolbar.menu.findItem(R.id.action_help).isVisible)

        shadowOf(help).clickMenuItem(android.R.id.home)
        // Up finishes the activity rather than starting another one.
        assertTrue(help.isFinishing)
    }
}
