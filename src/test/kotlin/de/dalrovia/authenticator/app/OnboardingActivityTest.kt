/*
 * Checks OnboardingActivity as AccountManager would start it. Each test calls addAccount on the
 * bound authenticator, takes the intent from the recorded response and builds the activity from
 * it, so the response the activity answers is the RecordingResponse held here. With a saved Smart
 * Lock credential, the activity is expected to sign in on its own; the tests cover success, a
 * refused credential, another server error and an account that already exists. With no saved
 * credential, it starts LoginActivity and passes that activity's result on to the response.
 */
package de.dalrovia.authenticator.app

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.core.os.bundleOf
import com.google.android.gms.auth.api.credentials.Credential
import de.dalrovia.android.authenticator.app.R
import de.dalrovia.authenticator.app.presentation.login.LoginActivity
import de.dalrovia.authenticator.app.presentation.login.OnboardingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OnboardingActivityTest {
    /**
     * JUnit makes a new test instance for each test, so every test gets a fresh recorder.
     */
    private val response = RecordingResponse()
    private val accountType = RuntimeEnvironment.getApplication().getString(R.string.ACCOUNT_TYPE_CSS)

    @Before
    fun start() = setUpApp()

    @After
    fun forget() = forgetCredentials()

    /** Onboarding created from the intent that the authenticator's addAccount answers with. */
    private fun onboarding(vararg extras: Pair<String, String>): ActivityController<OnboardingActivity> {
        // The client id, the secret and any extras go in as addAccount options; the authenticator
        // is expected to answer at once through onResult with a KEY_INTENT bundle, which the !!
        // below requires.
        bindAuthenticator().addAccount(response, accountType, "full_access", null,
            bundleOf("client_id" to CLIENT_ID, "client_secret" to CLIENT_SECRET, *extras))
        val intent = response.result!!.getParcelable<Intent>(AccountManager.KEY_INTENT)!!
        // Only create() runs here, which leaves start and resume to the caller.
        return Robolectric.buildActivity(OnboardingActivity::class.java, intent).create()
    }

    private fun save(user: String, password: String) = smartLock().save(Credential.Builder(user).setPassword(password).build())

    /**
     * True when the next started activity is LoginActivity; the check consumes that intent, so it
     * can be made only once per start.
     */
    private fun OnboardingActivity.startedLogin() = shadowOf(this).nextStartedActivity?.component?.className == LoginActivity::class.java.name

    @Test
    fun savedCredentialSignsInAndCreatesTheAccount() {
        // Saving first also turns the client's process-wide autoSignIn flag back on, in case an
        // earlier test turned it off.
        save(USER, PASSWORD)
        val activity = onboarding().start().resume().get()
        idleUntil { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(AccountManager.get(activity.applicationContext).getAccountsByType(accountType).contains(Account(USER, accountType)))
        // The authenticator response must receive a result, not an error, and the result must name
        // the new account.
        assertNull(response.errorCode)
        assertEquals(USER, response.result!!.getString(AccountManager.KEY_ACCOUNT_NAME))
        assertEquals(accountType, response.result!!.getString(AccountManager.KEY_ACCOUNT_TYPE))
    }

    @Test
    fun savedCredentialBranchesEndInTheirDialogs() {
        // The server refuses the credential: it is deleted and the dialog leads to the login form.
        save(USER, "wrong-password")
        // Each onboarding call builds a fresh activity and overwrites the recorded response.
        var activity = onboarding().start().resume().get()
        // The test waits on the dialog text because this branch does not finish the activity.
        idleUntil { dialogMessage() == activity.getString(R.string.dialog_msg_smartlock_credentials_invalid) }
        assertNull(savedCredential())
        clickPositive()
        assertTrue(activity.startedLogin())

        // Another error: the dialog names it and ends onboarding.
        save(NEW_USER, PASSWORD)
        activity = onboarding().start().resume().get()
        // The message is formatted with the server's error code, here the 403
        // initial_website_login_required that NEW_USER gets.
        val message = String.format(activity.getString(R.string.dialog_msg_unknown_login_error), "initial_website_login_required")
        idleUntil { dialogMessage() == message }
        clickPositive()
        assertTrue(activity.isFinishing)

        // The account exists already: auto sign-in is turned off and the dialog leads to the login form.
        save(USER, PASSWORD)
        // Adding the account before onboarding starts makes the saved credential name an existing
        // account.
        AccountManager.get(activity.applicationContext).addAccountExplicitly(Account(USER, accountType), null, null)
        activity = onboarding().start().resume().get()
        // A single idle has to be enough here, so this branch must reach its dialog without
        // waiting for a network call.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.dialog_msg_smartlock_account_already_exists), dialogMessage())
        // savedCredential also gives null once auto sign-in is off, because the client's request
        // then fails; this check holds whether the credential was deleted or auto sign-in was only
        // turned off.
        assertNull(savedCredential())
        clickPositive()
        assertTrue(activity.startedLogin())
    }

    @Test
    fun loginResultIsForwardedAndLogoutMessageShown() {
        // The extra travels through the addAccount options into the onboarding intent, where it is
        // expected to appear as a toast.
        val activity = onboarding("EXTRA_LOGOUT_MESSAGE" to "Logged out").start().resume().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Logged out", ShadowToast.getTextOfLatestToast())
        // forgetCredentials left no saved credential, so onboarding is expected to have started
        // the login form; its intent is kept so a result can be sent back for it.
        val login = shadowOf(activity).nextStartedActivity

        // receiveResult looks up the request code the intent was started with, so onActivityResult
        // sees the code the activity used.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, Intent().putExtra(AccountManager.KEY_AUTHTOKEN, "token"))

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("token", response.result!!.getString(AccountManager.KEY_AUTHTOKEN))
    }
}
