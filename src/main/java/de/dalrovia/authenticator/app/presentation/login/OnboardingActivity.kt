/*
 * Runs account onboarding by asking the credentials client for a saved password credential as soon
 * as the screen is created. A credential whose id matches no device account of the configured type
 * is logged in through LoginViewModel. Otherwise the flow ends in a dialog, or in LoginActivity,
 * whose result comes back through onActivityResult and finishes this screen. Resolvable request
 * errors open a resolution screen that reports back under the read request code. On finish, the
 * stored resultBundle is reported to the AccountAuthenticatorResponse, or a cancel error is
 * reported when no bundle was stored.
 */
package de.dalrovia.authenticator.app.presentation.login

import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.analytics.trackScreen
import app.dialog.onDismiss
import app.insets.addSystemWindowInsetToPadding
import ui.safeMaterialDialog
import app.login.LoginCallback
import app.login.LoginViewModel
import app.ui.binding.OnboardingBinding
import common.RequestCode
import credentials.CredentialResponse
import credentials.CredentialsProvider
import tasks.ResultTask
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialRequest
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import de.dalrovia.android.authenticator.app.R

class OnboardingActivity : CredentialsActivity() {

    private lateinit var viewBinding: OnboardingBinding

    /**
     * Set only when the launching intent carries this extra; finish reports to it, and launchLogin
     * passes it on.
     */
    private var accountAuthenticatorResponse: AccountAuthenticatorResponse? = null
    /**
     * Filled by a successful in-place login or from the login screen's extras; while it stays
     * null, finish reports a cancel.
     */
    private var resultBundle: Bundle? = null

    /**
     * True while a resolution screen is pending; it is saved in the instance state, so a recreated
     * activity whose fresh request fails again does not start a second resolution.
     */
    private var isResolving: Boolean = false

    private val viewModel: LoginViewModel by viewModels()

    /**
     * Shown after the server rejected the saved credential and it was deleted; dismissing it opens
     * manual login.
     */
    private val invalidCredentialsDialog by lazy {
        safeMaterialDialog {
            message(R.string.dialog_msg_smartlock_credentials_invalid)
            positiveButton(android.R.string.ok)
            onDismiss { launchLogin() }
        }
    }

    private val accountExistsDialog by lazy {
        safeMaterialDialog {
            message(R.string.dialog_msg_smartlock_account_already_exists)
            positiveButton(R.string.btn_login)
            onDismiss { launchLogin() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewBinding = OnboardingBinding.inflate(layoutInflater)
        setContentView(viewBinding.rootLayout)

        viewBinding.constraintLayout.addSystemWindowInsetToPadding(top = true, bottom = true)

        isResolving = savedInstanceState?.getBoolean("KEY_IS_RESOLVING") ?: false

        // Show logout message
        intent.getStringExtra("EXTRA_LOGOUT_MESSAGE")?.let { logoutMessage ->
            intent.removeExtra("EXTRA_LOGOUT_MESSAGE")
            // The extra was removed just above so that a recreated activity, which receives the
            // same intent, does not show the toast again.
            Toast.makeText(this, logoutMessage, Toast.LENGTH_SHORT).show()
        }

        // Set accountAuthenticatorResponse
        intent.getParcelableExtra<AccountAuthenticatorResponse>("accountAuthenticatorResponse")?.let { accountAuth ->
            accountAuth.onRequestContinued()
            // The response is kept so that finish can hand it a result or a cancel error.
            accountAuthenticatorResponse = accountAuth
        }

        // This runs on every onCreate, recreation included; the isResolving guard in
        // handleSmartLockError stops a duplicate resolution.
        requestSmartLockCredentials()
    }

    override fun onResume() {
        super.onResume()
        trackScreen(OnboardingActivity::class.java.name)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean("KEY_IS_RESOLVING", isResolving)
    }

    override fun finish() {
        accountAuthenticatorResponse?.also {
            // At most one callback fires per finish, and only when a response exists: onResult
            // with the bundle, or ERROR_CODE_CANCELED when none was stored.
            resultBundle?.also { bundle -> it.onResult(bundle) } ?: it.onError(AccountManager.ERROR_CODE_CANCELED, "canceled")
        }

        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RequestCode.REQUEST_CODE_LOGIN.ordinal) {
            if (resultCode == Activity.RESULT_OK) {
                // Any other result code keeps the result set earlier, which is canceled unless
                // something set it otherwise.
                setResult(Activity.RESULT_OK, data)
            }
            if (accountAuthenticatorResponse != null) {
                // When the returned intent has no extras, resultBundle stays null and finish
                // reports a cancel.
                resultBundle = data?.extras
            }

            // Every outcome of the login screen ends onboarding.
            finish()
        } else if (requestCode == RequestCode.REQUEST_CODE_SMARTLOCK_READ.ordinal) {
            if (resultCode == Activity.RESULT_OK) {
                data?.also {
                    it.getParcelableExtra<Credential>("com.google.android.gms.credentials.Credential")?.let { credential ->
                        handleRetrievedCredential(credential)
                    }
                }
            } else {
                launchLogin()
            }
            // Clearing the flag lets a later failed request start a new resolution.
            isResolving = false
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun requestSmartLockCredentials() {
        val credentialRequest = CredentialRequest.Builder().setPasswordLoginSupported(true).build()
        credentialsApiClient.request(credentialRequest)
            .addOnCompleteListener { onCredentialsRequestComplete(this, it) }
    }

    private fun handleRetrievedCredential(credential: Credential?) {
        if (credential == null) return

        // Accounts are matched by name against the credential id, so an id already on the device
        // skips the login call.
        val existingAccounts = AccountManager.get(this).getAccountsByType(getString(R.string.ACCOUNT_TYPE_CSS))

        val existingAccount = existingAccounts.find { account -> account.name == credential.id }
        if (existingAccount == null) {
            // The credentials go into this activity's own intent, which the view model reads;
            // launchLogin would also copy them to LoginActivity unless onDeleteComplete removed
            // them.
            intent.putExtra("authAccount", credential.id)
            intent.putExtra("password", credential.password)

            viewModel.loginWithUserCredentials(intent, object : LoginCallback {
                override fun onLoginSuccess(intent: Intent) {
                    setResult(Activity.RESULT_OK, intent)
                    resultBundle = intent.extras
                    finish()
                }

                override fun onLoginError(error: String) {
                    // On a rejected grant, the stored credential is deleted, and onDeleteComplete
                    // then clears the extras and shows the invalid-credentials dialog, which leads
                    // on to manual login.
                    if (error == "invalid_grant") {
                        credentialsApiClient.delete(credential)
                            .addOnCompleteListener { onDeleteComplete(this@OnboardingActivity, it) }
                    } else if (error == "ERROR_MISSING_DATA") {
                        launchLogin()
                    } else {
                        // The dialog waits until the activity is resumed, so it is never shown
                        // over a stopped screen.
                        lifecycleScope.launchWhenResumed {
                            safeMaterialDialog {
                                message(text = String.format(this@OnboardingActivity.getString(R.string.dialog_msg_unknown_login_error), error))
                                positiveButton(android.R.string.ok)
                                onDismiss { finish() }
                                show()
                            }
                        }
                    }
                }
            })
        } else {
            // Account already exist
            CredentialsProvider.getClient(this).disableAutoSignIn()
            // Auto sign-in is turned off through a fresh client before the dialog sends the user
            // to manual login.
            accountExistsDialog?.show()
        }
    }

    private fun launchLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        // All extras of the current intent are copied, including authAccount and password if they
        // are still set.
        intent.putExtras(this.intent)

        intent.putExtra("accountAuthenticatorResponse", accountAuthenticatorResponse)
        intent.putExtra("EXTRA_AUTH_FLAG_CREATE_ACCOUNT", true)
        startActivityForResult(intent, RequestCode.REQUEST_CODE_LOGIN.ordinal)
    }

    private fun handleSmartLockError(e: Exception) {
        // While a resolution is pending, further errors are ignored.
        if (isResolving) return

        if (e is ResolvableApiException) {
            // The result of the resolution arrives in onActivityResult under
            // REQUEST_CODE_SMARTLOCK_READ.
            e.startResolutionForResult(this, RequestCode.REQUEST_CODE_SMARTLOCK_READ.ordinal)
            isResolving = true
        } else if (e is ApiException) {
            launchLogin()
        }
    }

    companion object {
        /**
         * The listeners pass the activity explicitly into these companion functions, which then
         * call its private members.
         */
        private fun onCredentialsRequestComplete(activity: OnboardingActivity, task: ResultTask<CredentialResponse>) {
            if (task.isSuccessful) {
                // A successful task without a credential changes nothing, because
                // handleRetrievedCredential returns early on null.
                activity.handleRetrievedCredential(task.result?.credential)
            } else {
                activity.handleSmartLockError(task.exception)
            }
        }

        private fun onDeleteComplete(activity: OnboardingActivity, task: ResultTask<Void>) {
            with(activity) {
                // These extras are removed so that the rejected id and password are not forwarded
                // by launchLogin.
                intent.removeExtra("authAccount")
                intent.removeExtra("password")

                lifecycleScope.launchWhenResumed {
                    invalidCredentialsDialog?.show()
                }
            }
        }
    }
}
