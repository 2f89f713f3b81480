/*
 * Drives LoginActivity under Robolectric against the local CssApiServer and the in-memory Smart
 * Lock client, covering length validation, a sign-in that ends with an account and a saved
 * credential, the error dialogs, the re-enter-password mode, the contact links and the ways to
 * cancel. Each test opens its own activity from loginIntent, fills the two TextInputLayouts
 * through enter and triggers the login. Because the HTTP calls run on background threads, the
 * tests pump the main looper with idleUntil. setUpApp runs before every test and forgetCredentials
 * after it, so a credential one test saves never feeds the next.
 */
package de.dalrovia.authenticator.app

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import common.RequestCode
import de.dalrovia.android.authenticator.app.R
import de.dalrovia.authenticator.app.presentation.help.HelpActivity
import de.dalrovia.authenticator.app.presentation.login.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Before
    fun start() = setUpApp()

    @After
    fun forget() = forgetCredentials()

    /**
     * setup() takes the activity through create, start, resume and visible, so its views can be
     * found and clicked at once; the default intent carries the extras that loginIntent puts in.
     */
    private fun open(intent: Intent = loginIntent()) = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()

    private fun LoginActivity.layout(id: Int) = view<TextInputLayout>(id)

    private fun LoginActivity.enter(email: String, password: String) {
        layout(R.id.til_email).editText!!.setText(email)
        layout(R.id.til_password).editText!!.setText(password)
    }

    @Test
    fun signInCreatesTheAccountAndSavesTheCredential() {
        val activity = open()
        activity.enter(USER, PASSWORD)
        // performClick runs the listener synchronously, so the checks just below see the form
        // while the request is still in flight.
        activity.view<View>(R.id.btn_login).performClick()

        // During the request the progress bar is expected to show, and both fields and the button
        // are expected to be disabled.
        assertEquals(View.VISIBLE, activity.view<View>(R.id.progressBar).visibility)
        assertFalse(activity.layout(R.id.til_email).isEnabled)
        assertFalse(activity.layout(R.id.til_password).isEnabled)
        assertFalse(activity.view<View>(R.id.btn_login).isEnabled)

        // Pumps the looper until the activity finishes; the checks below read what it left in
        // AccountManager, in its result and in Smart Lock.
        idleUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val accountManager = AccountManager.get(activity.applicationContext)
        val account = Account(USER, activity.getString(R.string.ACCOUNT_TYPE_CSS))
        assertTrue(accountManager.getAccountsByType(account.type).contains(account))
        // The token returned in the result intent must be the one cached in AccountManager under
        // full_access, the token type that loginIntent asks for.
        assertEquals(shadowOf(activity).resultIntent.getStringExtra(AccountManager.KEY_AUTHTOKEN), accountManager.peekAuthToken(account, "full_access"))
        // Only the presence of the refresh token is checked, because CssApiServer issues a random
        // one on every grant.
        assertFalse(accountManager.getUserData(account, "EXTRA_AUTH_REFRESH_TOKEN").isNullOrEmpty())
        // savedCredential reads back the newest password credential, so this passes only if the
        // activity saved USER's credential.
        assertEquals(USER, savedCredential()!!.id)
        assertEquals(activity.getString(R.string.toast_smartlock_credentials_saved), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun declinedCredentialSaveStillEndsWithTheLogin() {
        val activity = open()
        // As after a login whose credential save asked the user, who then declined.
        activity.setResult(Activity.RESULT_OK, Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, USER))
        // Answers the Smart Lock save request with RESULT_CANCELED and no data; the request code
        // is the enum's ordinal, so it must match the ordinal LoginActivity used when it started
        // that request.
        shadowOf(activity).callOnActivityResult(RequestCode.REQUEST_CODE_SMARTLOCK_SAVE.ordinal, Activity.RESULT_CANCELED, null)

        // A declined save must still finish with the RESULT_OK set before it and must show no
        // toast.
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun shortInputShowsTheLengthRulesAndSendsNothing() {
        val activity = open()
        // "a@b" has 3 characters and "12345" has 5; the expected errors demand at least 5 and at
        // least 6, so both fields fail.
        activity.enter("a@b", "12345")
        // Submits through the keyboard's done action on the password field instead of the button.
        activity.view<TextView>(R.id.et_password).onEditorAction(EditorInfo.IME_ACTION_DONE)

        assertEquals(String.format(activity.getString(R.string.et_error_must_be_at_least_long), 5), activity.layout(R.id.til_email).error)
        assertEquals(String.format(activity.getString(R.string.et_error_must_be_at_least_long), 6), activity.layout(R.id.til_password).error)
        // A progress bar that stays gone is how the test sees that no request was started.
        assertEquals(View.GONE, activity.view<View>(R.id.progressBar).visibility)

        // Exactly 5 and 6 characters pass, so both minimums are inclusive.
        activity.enter("a@b.c", "123456")
        activity.view<TextView>(R.id.et_password).onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertNull(activity.layout(R.id.til_email).error)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.progressBar).visibility)
    }

    @Test
    fun errorCodesShowTheirDialogs() {
        val activity = open()
        // USER's real password is PASSWORD, so CssApiServer answers this one with 400
        // invalid_grant.
        activity.enter(USER, "wrong-password")
        activity.view<View>(R.id.btn_login).performClick()
        // The button is enabled again once the failed request has been handled, and by then the
        // dialog is up.
        idleUntil { activity.view<View>(R.id.btn_login).isEnabled }
        assertEquals(activity.getString(R.string.dialog_msg_oauth_error_invalid_grant), dialogMessage())

        // NEW_USER is expected to be flagged initial_website_login_required, so the right password
        // still gets a 403 with that code.
        activity.enter(NEW_USER, PASSWORD)
        activity.view<View>(R.id.btn_login).performClick()
        idleUntil { activity.view<View>(R.id.btn_login).isEnabled }
        assertEquals(activity.getString(R.string.dialog_msg_initial_website_login_required), dialogMessage())
        clickPositive()
        assertEquals(activity.getString(R.string.initial_website_login_url), shadowOf(activity).nextStartedActivity.dataString)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun reenterPasswordModeFillsTheEmail() {
        // With the reenter flag and an account name, the email is expected to be filled in and
        // locked, and the password field is expected to show an error from the start.
        val activity = open(loginIntent().putExtra("EXTRA_AUTH_FLAG_REENTER_PASSWORD", true).putExtra(AccountManager.KEY_ACCOUNT_NAME, USER))

        assertEquals(USER, activity.layout(R.id.til_email).editText!!.text.toString())
        assertFalse(activity.layout(R.id.til_email).isEnabled)
        assertEquals(activity.getString(R.string.error_credentials_have_become_invalid), activity.layout(R.id.til_password).error)
    }

    @Test
    fun contactRowsOpenTheirApps() {
        val activity = open()
        // Each view is clicked in turn and its intent is read at once, because nextStartedActivity
        // takes the intent off the queue; the list keeps the order of the expected list.
        val started = listOf(R.id.btn_forgot_password, R.id.cl_phone, R.id.cl_email, R.id.cl_web).map {
            activity.view<View>(it).performClick()
            shadowOf(activity).nextStartedActivity.let { intent -> intent.action + " " + intent.dataString }
        }
        assertEquals(listOf(
            "${Intent.ACTION_VIEW} ${activity.getString(R.string.contact_lcs_forgot_password_url)}",
            "${Intent.ACTION_DIAL} tel: ${activity.getString(R.string.contact_lcs_phone_number)}",
            "${Intent.ACTION_SENDTO} mailto:${activity.getString(R.string.contact_lcs_email)}",
            "${Intent.ACTION_VIEW} ${activity.getString(R.string.contact_lcs_website_url)}"
        ), started)
    }

    @Test
    fun closeAndBackCancelAndHelpOpensHelp() {
        val activity = open()
        shadowOf(activity).clickMenuItem(R.id.action_help)
        assertEquals(HelpActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // The toolbar's up button arrives as android.R.id.home; the up button and a back press are
        // both expected to cancel.
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)

        // A second activity is needed because the first one is already finishing.
        val other = open()
        other.onBackPressedDispatcher.onBackPressed()
        assertTrue(other.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).resultCode)
    }
}
