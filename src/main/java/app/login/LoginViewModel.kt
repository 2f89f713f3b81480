/*
 * Logs a user in with credentials carried in an Intent and stores the result as an Android
 * account. loginWithUserCredentials checks the intent for client id, secret, username and
 * password, then requests an OAuth token on the IO dispatcher inside viewModelScope. On success it
 * writes the access and refresh tokens back into the same intent and passes that intent to
 * createAccount. createAccount adds or updates the account in the AccountManager and reports the
 * outcome through the LoginCallback. Failures become error identifier strings, and progress is
 * also sent as analytics events.
 */
package app.login

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.analytics.AuthEvent
import app.analytics.EventBuilder
import dependencies.AppDependencies
import css.api.CssApi
import de.dalrovia.multiplatform.libcss.exception.BasicErrorException
import de.dalrovia.multiplatform.libhttp.exception.BadRequestException
import de.dalrovia.multiplatform.libhttp.exception.NotFoundException
import de.dalrovia.multiplatform.libhttp.exception.UnauthorizedException
import http.NetworkResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import http.HttpClientFactory
import retry.RetryPolicy
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * This [AndroidViewModel] handles the login with user credentials and creates the account.
 *
 * @param application application context
 */
class LoginViewModel(application: Application) : AndroidViewModel(application) {

  //---------------------------------------------------------------------------------------------------------------------
  //
  // ATTRIBUTE
  //
  //

  private val accountManager: AccountManager by lazy {
    // Resolved on first use, so the system service is only looked up once an account is actually
    // written.
    AccountManager.get(application.applicationContext)
  }

  /**
   * Built once per view model, so every login attempt from this instance shares the same client
   * and configuration.
   */
  private val repository = CssApi(AppDependencies.apiConfig, HttpClientFactory.create(AppDependencies.context), RetryPolicy.NONE)

  val loginSuccess: MutableLiveData<Boolean> = MutableLiveData()
  val loading: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = false }

  // Stores the account and the tokens from the intent in the AccountManager.
  private fun createAccount(intent: Intent, passwordNeeded: Boolean, listener: LoginCallback) {
    val accountType = intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE)
    val accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
    val accountPassword = intent.getStringExtra(AccountManager.KEY_PASSWORD)
    val authToken = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN)
    val authTokenType = intent.getStringExtra("EXTRA_AUTH_TOKEN_TYPE")
    val authRefreshToken = intent.getStringExtra("EXTRA_AUTH_REFRESH_TOKEN")
    // Only type, name and password are required; the password is required even when passwordNeeded
    // is false, while a missing token or refresh token is tolerated.
    if (accountType == null || accountName == null || accountPassword == null) {
      listener.onLoginError("ERROR_MISSING_DATA")
      return
    }

    val account = Account(accountName, accountType)

    // Only the presence of this extra is checked, not its value. Without it, the account is
    // assumed to exist and only its password is updated, and only when passwordNeeded is true.
    if (intent.hasExtra("EXTRA_AUTH_FLAG_CREATE_ACCOUNT")) {
      // The password argument is null unless passwordNeeded is true. The platform returns false if
      // the account already exists or cannot be added, and the attempt then ends without storing
      // tokens.
      val success = accountManager.addAccountExplicitly(account, if (passwordNeeded) accountPassword else null, null)
      if (!success) {
        listener.onLoginError("ERROR_CREATING_ACCOUNT")
        return
      }
    } else if (passwordNeeded) {
      accountManager.setPassword(account, accountPassword)
    }

    // A token is stored only when both it and its type are present, because setAuthToken keys the
    // token by type.
    if (authToken != null && authTokenType != null) {
      accountManager.setAuthToken(account, authTokenType, authToken)
    }

    // The hint reads "no" for a null or empty refresh token and "a" otherwise; for example, ""
    // gives "storing no refreshToken token".
    EventBuilder(getApplication(), AuthEvent.GET_AUTH_TOKEN_PROGRESS).withCodeLocation("LoginViewModel > createAccount()")
        .withHint("storing ${if (authRefreshToken == null || authRefreshToken.isEmpty()) "no" else "a"} refreshToken token")
        .send()
    // This is written unconditionally, so a missing refresh token is passed through as null rather
    // than skipped.
    accountManager.setUserData(account, "EXTRA_AUTH_REFRESH_TOKEN", authRefreshToken)

    listener.onLoginSuccess(intent)
  }

  /**
   * Requests a token with the user credentials in the given [intent] and creates an account from the result.
   *
   * @param intent [Intent] that contains all necessary inputs to create an account.
   * @param listener [LoginCallback] that is informed about the outcome of this attempt.
   * @param passwordNeeded whether the password of the user in [intent] is stored or not.
   */
  fun loginWithUserCredentials(intent: Intent, listener: LoginCallback, passwordNeeded: Boolean = false) {
    val clientId = intent.getStringExtra("client_id")
    val clientSecret = intent.getStringExtra("client_secret")
    val grantType = intent.getStringExtra("EXTRA_AUTH_TOKEN_TYPE")
    val username = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
    val password = intent.getStringExtra(AccountManager.KEY_PASSWORD)

    // Missing input is reported synchronously on the caller's thread, before any coroutine starts.
    if (clientId == null || clientSecret == null || username == null || password == null) {
      listener.onLoginError("ERROR_MISSING_DATA")
      return
    }

    // The coroutine is cancelled when the view model is cleared, so the listener may never be
    // called. Only the request runs on IO; the AccountManager writes and callbacks run on the
    // scope's main dispatcher.
    viewModelScope.launch {
      val tokenResult = withContext(Dispatchers.IO) {
        repository.getOAuthTokenWithUserCredentials(clientId, clientSecret, username, password)
      }

      when (tokenResult) {
        is NetworkResult.Success -> {
          EventBuilder(getApplication(), AuthEvent.GET_AUTH_TOKEN_PROGRESS).withCodeLocation("LoginViewModel > loginWithUserCredentials()")
              .withHint("response contains ${if (tokenResult.data.refreshToken.isNullOrEmpty()) "no" else "a"} refreshToken token")
              .send()
          val bundle = Bundle()
          bundle.putString(AccountManager.KEY_AUTHTOKEN, tokenResult.data.accessToken)
          bundle.putString("EXTRA_AUTH_REFRESH_TOKEN", tokenResult.data.refreshToken)
          // Merges the tokens into the caller's intent, so createAccount reads them back and
          // onLoginSuccess receives them too.
          intent.putExtras(bundle)
          // This must follow putExtras, because createAccount reads KEY_AUTHTOKEN and the refresh
          // token back from this intent.
          createAccount(intent, passwordNeeded, listener)
        }
        is NetworkResult.Failure -> {
          EventBuilder(getApplication(), AuthEvent.GET_AUTH_TOKEN_PROGRESS).withCodeLocation("LoginViewModel > loginWithUserCredentials()")
              .withHint("exception: ${tokenResult.exception.message ?: "empty exception message"}").send()
          // BasicErrorException forwards the server's own error code. The HTTP exceptions map to
          // fixed identifiers, and unknown-host and socket-timeout failures both become
          // ERROR_TIMEOUT.
          listener.onLoginError(
              when (val exception = tokenResult.exception) {
                is BasicErrorException -> exception.error.code
                is UnknownHostException, is SocketTimeoutException -> "ERROR_TIMEOUT"
                is SSLPeerUnverifiedException -> "ERROR_SSL_PEER_UNVERIFIED"
                is BadRequestException -> "invalid_client"
                is UnauthorizedException -> "invalid_grant"
                is NotFoundException -> "ERROR_NOT_FOUND"
                else -> ""
              }
          )
        }
      }
    }
  }
}
