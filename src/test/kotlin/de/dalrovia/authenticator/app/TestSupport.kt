/*
 * Shared setup and helpers for the Robolectric tests. setUpApp starts the local CSS API server and
 * resets lifecycle's cached factory, bindAuthenticator reaches the app's authenticator service the
 * way AccountManager does, and the remaining helpers read dialogs and the in-memory Smart Lock
 * store. The HTTP server and the Smart Lock store are static and last for the whole run, while
 * Robolectric gives each test a new application, so setUpApp must run before every test and
 * forgetCredentials after it. Network answers arrive on background threads, so tests call
 * idleUntil to pump the main looper until a condition holds.
 */
package de.dalrovia.authenticator.app

import android.accounts.AccountManager
import android.accounts.IAccountAuthenticator
import android.accounts.IAccountAuthenticatorResponse
import android.app.Activity
import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialRequest
import credentials.CredentialsApiClient
import credentials.CredentialsProvider
import de.dalrovia.android.authenticator.app.R
import de.dalrovia.authenticator.app.presentation.login.LoginActivity
import cssapi.CssApiServer
import dependencies.AppDependencies
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.BindException
import java.net.URI
import java.nio.file.Path

const val CLIENT_ID = "example-app"
const val CLIENT_SECRET = "example-secret"
/**
 * USER and PASSWORD must match an account in the data file that CssApiServer reads, and NEW_USER
 * is expected there with initial_website_login_required.
 */
const val USER = "user@example.com"
const val PASSWORD = "secret123"
const val NEW_USER = "new@example.com"

/**
 * Starts the CSS API stand-in where the app's setting points (once per test run), and drops the
 * AndroidViewModelFactory that lifecycle keeps in a static field with the first test's application,
 * since Robolectric makes a new application for each test.
 */
fun setUpApp() {
    // Sets the private static sInstance to null by reflection; the field name must match the
    // lifecycle library in use, or getDeclaredField throws NoSuchFieldException.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    // The server is never stopped, so a later test binds the same port again and gets a
    // BindException.
    try {
        // The port comes from the app's configured base URL, so the app's requests reach this
        // server; the data path resolves against the working directory of the test run.
        CssApiServer.start(URI(AppDependencies.apiConfig.baseUrl).port, Path.of("stubs/cssapi/accounts.txt"))
    } catch (e: BindException) {
        // Already started by an earlier test.
    }
}

/** Runs the main looper until [done], while background work (the HTTP calls) goes on. */
fun idleUntil(done: () -> Boolean) {
    // After 10 seconds of wall time, check throws IllegalStateException.
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        // The short sleep gives the background threads time between looper passes.
        Thread.sleep(10)
    }
    // A last idle runs anything posted by the step that made done() true.
    shadowOf(Looper.getMainLooper()).idle()
}

/** What an AccountManager response was given. */
class RecordingResponse : IAccountAuthenticatorResponse.Stub() {
    var result: Bundle? = null
    var errorCode: Int? = null
    /**
     * Only the latest result is kept, so a second call overwrites the first.
     */
    override fun onResult(value: Bundle) { result = value }
    override fun onRequestContinued() {}
    override fun onError(errorCode: Int, errorMessage: String?) { this.errorCode = errorCode }
}

/** The bound service, held as the system holds it while bound. */
private var boundService: Service? = null

/** Binds the service that the manifest registers for AccountManager, as AccountManager does. */
fun bindAuthenticator(): IAccountAuthenticator {
    val app = RuntimeEnvironment.getApplication()
    // AbstractAccountAuthenticator checks the caller for this permission on every call, so it is
    // granted first.
    shadowOf(app).grantPermissions(android.Manifest.permission.ACCOUNT_MANAGER)
    val intent = Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.packageName)
    // single() fails unless exactly one service in the app answers the authenticator action.
    val name = app.packageManager.queryIntentServices(intent, 0).single().serviceInfo.name
    @Suppress("UNCHECKED_CAST")
    val service = Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create().get()
    // Kept in a field so the service object stays referenced while its binder is used.
    boundService = service
    // asInterface over a binder from the same process returns the local object itself, so
    // authenticator calls run on the calling thread.
    return IAccountAuthenticator.Stub.asInterface(service.onBind(intent))
}

/** The intent that OnboardingActivity starts the login form with. */
fun loginIntent(): Intent = Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java)
    .putExtra("client_id", CLIENT_ID)
    .putExtra("client_secret", CLIENT_SECRET)
    .putExtra(AccountManager.KEY_ACCOUNT_TYPE, RuntimeEnvironment.getApplication().getString(R.string.ACCOUNT_TYPE_CSS))
    .putExtra("EXTRA_AUTH_TOKEN_TYPE", "full_access")
    .putExtra("EXTRA_AUTH_FLAG_CREATE_ACCOUNT", true)


/** Clicks the positive button of the dialog shown last, which dismisses it. */
fun clickPositive() {
    (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
    // Idles so that work the click posted, such as starting an activity, has run before the caller
    // checks.
    shadowOf(Looper.getMainLooper()).idle()
}

/** The message of the material dialog shown last, or null. */
fun dialogMessage(): String? = (ShadowDialog.getLatestDialog() as? MaterialDialog)
    ?.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message)?.text?.toString()

/** The Smart Lock stand-in's client. */
fun smartLock(): CredentialsApiClient = CredentialsProvider.getClient(Activity())

/** The newest password credential in the Smart Lock stand-in, or null. */
fun savedCredential(): Credential? {
    // The listener is posted to the main looper, so credential is set only after the idle below.
    var credential: Credential? = null
    smartLock().request(CredentialRequest.Builder().setPasswordLoginSupported(true).build())
        .addOnCompleteListener { credential = it.result?.credential }
    shadowOf(Looper.getMainLooper()).idle()
    return credential
}

/** Deletes the credentials that tests save, as the stand-in keeps them for the whole run. */
fun forgetCredentials() = listOf(USER, NEW_USER).forEach { smartLock().delete(Credential.Builder(it).build()) }

/**
 * If the id is not in the activity's view tree, findViewById returns null and !! throws a
 * NullPointerException.
 */
fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!
