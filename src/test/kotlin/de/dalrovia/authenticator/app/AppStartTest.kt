/*
 * Follows an add-account request under Robolectric from the authenticator through
 * OnboardingActivity to LoginActivity. Each screen is built from the intent the step before it
 * produced, so the extras are checked at every hop. The println calls write the name of each
 * screen reached into the test output.
 */
package de.dalrovia.authenticator.app

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import androidx.core.os.bundleOf
import com.google.firebase.FirebaseApp
import de.dalrovia.android.authenticator.app.R
import de.dalrovia.authenticator.app.presentation.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start as Android runs it for a client that adds an account (the README's start command):
 * the application from the manifest, the authenticator service bound and asked to add an account,
 * the activity of its intent started. With no saved Smart Lock credential it reaches the login form.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun addAccountReachesTheLoginScreen() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is BaseApplication)
        // Exactly one Firebase app exists, and it is the default one, set up when the application
        // starts.
        assertEquals(listOf(FirebaseApp.DEFAULT_APP_NAME), FirebaseApp.getApps(app).map { it.name })
        setUpApp()

        val response = RecordingResponse()
        val accountType = app.getString(R.string.ACCOUNT_TYPE_CSS)
        // requiredFeatures is null and the client credentials come in as options, the way a client
        // app would send them.
        bindAuthenticator().addAccount(response, accountType, "full_access", null,
            bundleOf("client_id" to CLIENT_ID, "client_secret" to CLIENT_SECRET))
        // addAccount returns its bundle directly, so the result is present without any waiting.
        val onboardingIntent = response.result!!.getParcelable<Intent>(AccountManager.KEY_INTENT)!!
        assertTrue(onboardingIntent.hasExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE))
        assertEquals(accountType, onboardingIntent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE))
        assertEquals("full_access", onboardingIntent.getStringExtra("EXTRA_AUTH_TOKEN_TYPE"))
        // The activity class is loaded from the intent's component, so the test follows whichever
        // screen addAccount names.
        val onboarding = Robolectric.buildActivity(
            Class.forName(onboardingIntent.component!!.className).asSubclass(Activity::class.java), onboardingIntent).setup().get()
        println("screen: ${onboarding.javaClass.simpleName}")
        // Onboarding starts the next screen on its own, after its credential lookup, so the test
        // waits until that start is queued.
        idleUntil { shadowOf(onboarding).peekNextStartedActivity() != null }

        // nextStartedActivity also takes the intent off the queue, unlike the peek above.
        val loginIntent = shadowOf(onboarding).nextStartedActivity
        val login = Robolectric.buildActivity(LoginActivity::class.java, loginIntent).setup().get()
        println("screen: ${login.javaClass.simpleName} \"${login.supportActionBar?.title}\"")
        assertEquals(login.getString(R.string.title_login), login.supportActionBar?.title)
        assertEquals(CLIENT_ID, login.intent.getStringExtra("client_id"))
        // The create-account flag that addAccount set survives the hop through onboarding.
        assertTrue(login.intent.getBooleanExtra("EXTRA_AUTH_FLAG_CREATE_ACCOUNT", false))
    }
}
