/*
 * Shows a login form, checks the email and password fields, and passes the credentials to
 * LoginViewModel along with a LoginCallback. The loginSuccess LiveData works as a busy flag.
 * startLogin sets it true, which makes the observer in onCreate show the progress bar and lock the
 * inputs. It returns to false when login fails or when the credential save attempt completes. On
 * success the result intent becomes the activity result, the credential is offered to the
 * credentials client from CredentialsActivity, and the activity finishes after a save, a refusal
 * or an unresolvable error.
 */
package de.dalrovia.authenticator.app.presentation.login

import android.accounts.AccountManager
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.common.api.ResolvableApiException
import de.dalrovia.android.authenticator.app.R
import app.analytics.trackScreen
import form.FormBuilder
import validation.FormFactory
import common.RequestCode
import app.insets.createCustomized
import app.insets.addSystemWindowInsetToPadding
import intents.IntentLauncher
import app.login.LoginCallback
import app.login.LoginViewModel
import com.afollestad.materialdialogs.MaterialDialog
import app.ui.binding.LoginContentBinding

class LoginActivity : CredentialsActivity() {
    private val viewModel: LoginViewModel by viewModels()
    /**
     * Built lazily, so its first use in onSubmitClicked comes after onCreate has set the content
     * view. The email needs at least 5 characters and the password at least 6. Each message is
     * formatted with the same number, so a 4-character email fails and its message names 5.
     */
    private val formManager: FormBuilder by lazy {
        FormFactory.create(this) {
            formBuilder ->
            // Add form fields
            formBuilder.addField(R.id.til_email) {
                length().atLeast(5).description(String.format(getString(R.string.et_error_must_be_at_least_long), 5))
            }
            formBuilder.addField(R.id.til_password) { length().atLeast(6).description(String.format(getString(R.string.et_error_must_be_at_least_long), 6)) }
        }
    }
    /**
     * Assigned in onCreate, so any access before that throws UninitializedPropertyAccessException.
     */
    private lateinit var viewBinding: LoginContentBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewBinding = LoginContentBinding.inflate(layoutInflater)
        setContentView(viewBinding.rootLayout)

        // Setup toolbar
        setSupportActionBar(viewBinding.toolbar)
        supportActionBar?.let { actionBar ->
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp)
            actionBar.setTitle(R.string.title_login)
        }

        // Apply window insets
        viewBinding.appBar.addSystemWindowInsetToPadding(top = true)
        // The app bar takes the top system inset and the main layout takes the bottom one, so
        // content stays clear of the status and navigation bars.
        viewBinding.loginMainLayout.addSystemWindowInsetToPadding(bottom = true)

        // Setup observers
        viewModel.loginSuccess.observe(this) { loginSuccess ->
            updateLoadingState(loginSuccess)
        }

        // Setup click listeners
        viewBinding.forgotPasswordButton.setOnClickListener { openForgotPasswordPage(it) }
        // The password field's Done action below reuses this listener, so keyboard submit and the
        // button both go through the same validation.
        viewBinding.loginButton.setOnClickListener(submitClickListener)
        viewBinding.passwordInput.setOnEditorActionListener { view, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    // Submit the form
                    submitClickListener.onClick(view)
                    // Returning true consumes the Done action. Any other action returns false and
                    // is left to default handling.
                    true
                }
                else -> false
            }
        }
        viewBinding.phoneContainer.setOnClickListener { dialContactPhone(it) }
        viewBinding.emailContainer.setOnClickListener { sendContactEmail(it) }
        viewBinding.webContainer.setOnClickListener { openWebsite(it) }

        // Fill in the username when the password has to be re-entered
        if (intent.getBooleanExtra("EXTRA_AUTH_FLAG_REENTER_PASSWORD", false)) {
            // In re-enter mode the account name from the intent is filled in and locked.
            // updateLoadingState keeps it disabled later.
            val username = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
            viewBinding.emailInput.setText(username)
            viewBinding.emailLayout.isEnabled = false
            // The password error is set only when loading holds exactly false. A null or true
            // value skips both setting loading and showing the error.
            if (viewModel.loading.value == false) {
                viewModel.loading.value = true
                viewBinding.passwordLayout.error =
                    getString(R.string.error_credentials_have_become_invalid)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Reports the screen on every resume, not only on creation.
        trackScreen(this::class.java.name)
    }

    private fun onSubmitClicked(view: View) {
        // When validation fails, no login is started.
        if (formManager.validate().isValid()) {
            val username = viewBinding.emailLayout.editText?.text.toString()
            val password = viewBinding.passwordLayout.editText?.text.toString()
            startLogin(username, password)
        }
    }

    /**
     * Updates the login form to reflect its enabled state or loading state.
     */
    private fun updateLoadingState(loginSuccess: Boolean) {
        val progressBar = viewBinding.progressBar
        // Despite the name, true means a request is running: the progress bar shows and the inputs
        // and button are disabled. False hides the bar and enables them again.
        progressBar.visibility = if (loginSuccess) View.VISIBLE else View.GONE
        // Disable the input fields as long as we are requesting a token
        if (!intent.getBooleanExtra("EXTRA_AUTH_FLAG_REENTER_PASSWORD", false)) {
            // In re-enter mode the email field stays disabled even after loading ends.
            viewBinding.emailLayout.isEnabled = !loginSuccess
        }
        viewBinding.passwordLayout.isEnabled = !loginSuccess
        viewBinding.loginButton.isEnabled = !loginSuccess
    }

    private fun openForgotPasswordPage(view: View) {
        val uri = Uri.parse(getString(R.string.contact_lcs_forgot_password_url))
        IntentLauncher.launch(this, Intent(Intent.ACTION_VIEW, uri))
    }

    /**
     * A property initializer, so it is set during construction, before onCreate hands it to the
     * button and the password field.
     */
    private val submitClickListener = View.OnClickListener { view ->
        onSubmitClicked(view)
    }

    /**
     * Dials the support phone number
     */
    private fun dialContactPhone(view: View) {
        val uri = Uri.parse("tel: " + getString(R.string.contact_lcs_phone_number))
        IntentLauncher.launch(this, Intent(Intent.ACTION_DIAL, uri))
    }

    /**
     * Starts an email app to send an email to support
     */
    private fun sendContactEmail(view: View) {
        val uri = Uri.parse(
            "mailto:" + getString(R.string.contact_lcs_email)
        )
        IntentLauncher.launch(this, Intent(Intent.ACTION_SENDTO, uri))
    }

    /**
     * Opens the contact website
     */
    private fun openWebsite(view: View) {
        val uri = Uri.parse(getString(R.string.contact_lcs_website_url))
        IntentLauncher.launch(this, Intent(Intent.ACTION_VIEW, uri))
    }

    /**
     * The positive button opens the initial login website, and cancel only dismisses the dialog.
     */
    private fun showInitialWebsiteLoginDialog(dialog: MaterialDialog) {
        dialog.title(R.string.dialog_title_initial_website_login_required)
        dialog.message(R.string.dialog_msg_initial_website_login_required)
        dialog.positiveButton(R.string.btn_open) { openInitialWebsite(it) }
        dialog.negativeButton(android.R.string.cancel)
        dialog.show()
    }

    private fun openInitialWebsite(dialog: MaterialDialog) {
        val uri = Uri.parse(getString(R.string.initial_website_login_url))
        IntentLauncher.launch(this, Intent(Intent.ACTION_VIEW, uri))
    }

    private fun showLoginErrorDialog(dialog: MaterialDialog, messageRes: Int) {
        dialog.message(messageRes)
        dialog.positiveButton(android.R.string.ok)
        dialog.show()
    }

    /**
     * Logs in with the given credentials and saves them on success.
     */
    private fun startLogin(username: String, password: String) {
        // Marks the request as running before the call, so the form is locked while the view model
        // works.
        viewModel.loginSuccess.value = true

        // This is the activity's own intent, not a copy. The credentials are added to it as
        // extras, and this same intent is passed to the view model below.
        val userAccount = intent
        userAccount.putExtra(AccountManager.KEY_ACCOUNT_NAME, username)
        userAccount.putExtra(AccountManager.KEY_PASSWORD, password)

        val callback = object : LoginCallback {
            override fun onLoginSuccess(result: Intent) {
                // The result is set before the save attempt, so the caller gets RESULT_OK however
                // the save ends.
                setResult(RESULT_OK, result)

                val credential = Credential.Builder(username)
                    .setPassword(password)
                    .build()
                saveCredential(credential)
            }

            override fun onLoginError(error: String) {
                onLoginFailed(error)
            }
        }

        viewModel.loginWithUserCredentials(intent, callback)
    }

    private fun onCredentialsSaved() {
        Toast.makeText(
            this,
            R.string.toast_smartlock_credentials_saved,
            Toast.LENGTH_SHORT
        ).show()

        // Reached after a direct save or after a confirmed save in onActivityResult. In both cases
        // the activity closes after the toast.
        finish()
    }

    private fun onLoginFailed(errorMessage: String?) {
        viewModel.loginSuccess.value = false

        // This code gets a dialog that links to the initial login website instead of a plain
        // message.
        if ("initial_website_login_required" == errorMessage) {
            lifecycleScope.launchWhenResumed {
                createCustomized(this@LoginActivity) { dialog -> showInitialWebsiteLoginDialog(dialog) }
            }
        } else {
            // Maps each known error code to a message. For example, ERROR_TIMEOUT and
            // ERROR_REGISTER_DEVICE both show the service-unavailable text, while null or any
            // unlisted code falls to the unknown-error message.
            val resId = when (errorMessage) {
                "invalid_request" -> R.string.dialog_msg_oauth_error_invalid_request

                "invalid_client" -> R.string.dialog_msg_oauth_error_invalid_client

                "invalid_grant" -> R.string.dialog_msg_oauth_error_invalid_grant

                "invalid_token" -> R.string.dialog_msg_oauth_error_invalid_token

                "ERROR_SSL_PEER_UNVERIFIED" -> R.string.dialog_msg_oauth_error_ssl_peer_unverified

                "ERROR_MISSING_DATA" -> R.string.dialog_msg_oauth_error_missing_data

                "ERROR_TIMEOUT" -> R.string.dialog_msg_service_unavailable

                "ERROR_CREATING_ACCOUNT" -> R.string.dialog_msg_error_creating_account

                "ERROR_EMPTY_TOKEN_RESPONSE" -> R.string.dialog_msg_oauth_error_empty_token_response

                "ERROR_REGISTER_DEVICE" -> R.string.dialog_msg_service_unavailable

                else -> R.string.dialog_msg_oauth_error_unknown
            }

            // launchWhenResumed holds the dialog until the activity is resumed, so a failure that
            // arrives while in the background is shown when the user returns.
            lifecycleScope.launchWhenResumed {
                createCustomized(this@LoginActivity) { dialog -> showLoginErrorDialog(dialog, resId) }
            }
        }
    }

    private fun saveCredential(credential: Credential) {
        // The busy flag is cleared when the save task completes, whether it succeeded or not.
        credentialsApiClient.save(credential)
            .addOnCompleteListener { task ->
                viewModel.loginSuccess.value = false

                if (task.isSuccessful) {
                    onCredentialsSaved()
                } else {
                    val exception = task.exception
                    if (exception is ResolvableApiException) {
                        // Try to resolve the save request.
                        try {
                            // The enum ordinal is the request code that onActivityResult checks.
                            // The activity stays open until that result arrives.
                            exception.startResolutionForResult(this, RequestCode.REQUEST_CODE_SMARTLOCK_SAVE.ordinal)
                        } catch (e: IntentSender.SendIntentException) {
                            // Could not resolve the request. We just don't save the credentials.
                            finish()
                        }
                    } else {
                        // Request has no resolution. We just don't save the credentials.
                        finish()
                    }
                }
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RequestCode.REQUEST_CODE_SMARTLOCK_SAVE.ordinal) {
            // Only a confirmed save shows the toast. On refusal or dismissal the activity closes too.
            if (resultCode == RESULT_OK) {
                onCredentialsSaved()
            } else {
                // The user refuses to save the credentials or closes the dialog. We just don't save them.
                finish()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
