/*
 * Lets AccountManager add accounts for this app and hand out their tokens. addAccount and the
 * re-enter-password path both answer with a bundle holding an activity intent, so the started
 * screens finish the work. getAuthToken answers from the stored token when it can. Otherwise it
 * refreshes the token through store on scope, writes the new tokens back to AccountManager and
 * only then answers response. The client_id and client_secret come from each call's options and
 * travel on inside the intents, so a refresh is tried only when both are present.
 */
package account.auth

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import css.api.CssApi
import de.dalrovia.authenticator.app.presentation.login.LoginActivity
import de.dalrovia.authenticator.app.presentation.login.OnboardingActivity
import de.dalrovia.multiplatform.libcss.exception.BasicErrorException
import de.dalrovia.multiplatform.libhttp.exception.UnauthorizedException
import http.NetworkResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Adds accounts through the onboarding screen and hands out their tokens, refreshed through [store]
 * in [scope] when none is stored.
 */
class AccountAuthenticator(
    private val context: Context,
    private val store: CssApi,
    private val scope: CoroutineScope
) : AbstractAccountAuthenticator(context) {

    /**
     * Answers with an intent for [OnboardingActivity]; the account is created after the sign-in.
     * [options] carry the caller's client_id and client_secret.
     */
    override fun addAccount(
        response: AccountAuthenticatorResponse?,
        accountType: String?,
        authTokenType: String?,
        requiredFeatures: Array<out String>?,
        options: Bundle?
    ): Bundle {
        // The caller's options go in first, so the fixed keys below overwrite any option of the
        // same name.
        val intent = Intent(context, OnboardingActivity::class.java)
        options?.let { intent.putExtras(it) }
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType)
        intent.putExtra("EXTRA_AUTH_TOKEN_TYPE", authTokenType)
        // Marks this flow as creating an account; the intent from reenterPasswordBundle sets
        // EXTRA_AUTH_FLAG_REENTER_PASSWORD instead.
        intent.putExtra("EXTRA_AUTH_FLAG_CREATE_ACCOUNT", true)
        return bundleOf(AccountManager.KEY_INTENT to intent)
    }

    /**
     * Returns the stored token at once. Otherwise returns null and answers [response] later: with a
     * token refreshed with the stored refresh token, with an intent for [LoginActivity] to enter the
     * password again when there is none or the server refuses it, or with an error.
     */
    override fun getAuthToken(
        response: AccountAuthenticatorResponse,
        account: Account,
        authTokenType: String?,
        options: Bundle?
    ): Bundle? {
        val accountManager = AccountManager.get(context)
        // peekAuthToken reads only the cached value and does not call back into this
        // authenticator; an empty string counts as no token.
        val authToken = accountManager.peekAuthToken(account, authTokenType)
        if (!authToken.isNullOrEmpty()) {
            return tokenBundle(account, authToken)
        }
        // The refresh token is kept as user data of the account under EXTRA_AUTH_REFRESH_TOKEN.
        val refreshToken = accountManager.getUserData(account, "EXTRA_AUTH_REFRESH_TOKEN")
        val clientId = options?.getString("client_id")
        val clientSecret = options?.getString("client_secret")
        // Without all three values no refresh request can be sent, so the caller is sent to the
        // password screen at once instead of getting an error.
        if (refreshToken.isNullOrEmpty() || clientId == null || clientSecret == null) {
            return reenterPasswordBundle(account, authTokenType, options)
        }
        // The method returns before this coroutine ends, so the result reaches the caller only
        // through response, never through the return value.
        scope.launch {
            // Only the network call runs on the IO dispatcher; the AccountManager writes and the
            // answer run on the dispatcher of scope.
            val result = withContext(Dispatchers.IO) {
                store.getOAuthTokenWithRefreshToken(clientId, clientSecret, refreshToken)
            }
            when (result) {
                is NetworkResult.Success -> {
                    // The new access token is cached first, so the next getAuthToken returns it at
                    // once. A refresh token is stored only when the server sent one; otherwise the
                    // old one stays.
                    accountManager.setAuthToken(account, authTokenType, result.data.accessToken)
                    result.data.refreshToken?.let { accountManager.setUserData(account, "EXTRA_AUTH_REFRESH_TOKEN", it) }
                    response.onResult(tokenBundle(account, result.data.accessToken))
                }
                is NetworkResult.Failure -> {
                    val exception = result.exception
                    // A 401, or an error body with the code invalid_grant, means the refresh token
                    // is no longer accepted, so only a new sign-in helps. The options go along
                    // with the intent, so the client credentials reach LoginActivity.
                    if (exception is UnauthorizedException || (exception is BasicErrorException && exception.error.code == "invalid_grant")) {
                        response.onResult(reenterPasswordBundle(account, authTokenType, options))
                    } else {
                        // Any other failure, such as no connection, is reported as a network error
                        // with the exception's message, or with its toString when the message is
                        // null.
                        response.onError(AccountManager.ERROR_CODE_NETWORK_ERROR, exception.message ?: exception.toString())
                    }
                }
            }
        }
        // A null result tells AccountManager that the answer arrives later through response.
        return null
    }

    /**
     * The result bundle AccountManager expects for a token: the account name, the account type and
     * the token.
     */
    private fun tokenBundle(account: Account, authToken: String) = bundleOf(
        AccountManager.KEY_ACCOUNT_NAME to account.name,
        AccountManager.KEY_ACCOUNT_TYPE to account.type,
        AccountManager.KEY_AUTHTOKEN to authToken
    )

    /**
     * Used both when no refresh can be tried and when the server refuses the refresh token; the
     * account name and type identify which account must sign in again.
     */
    private fun reenterPasswordBundle(account: Account, authTokenType: String?, options: Bundle?): Bundle {
        val intent = Intent(context, LoginActivity::class.java)
        options?.let { intent.putExtras(it) }
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type)
        intent.putExtra("EXTRA_AUTH_TOKEN_TYPE", authTokenType)
        intent.putExtra("EXTRA_AUTH_FLAG_REENTER_PASSWORD", true)
        return bundleOf(AccountManager.KEY_INTENT to intent)
    }

    // Not supported: AbstractAccountAuthenticator answers UnsupportedOperationException with
    // ERROR_CODE_UNSUPPORTED_OPERATION to the caller.

    override fun editProperties(response: AccountAuthenticatorResponse?, accountType: String?): Bundle =
        throw UnsupportedOperationException()

    override fun confirmCredentials(response: AccountAuthenticatorResponse?, account: Account?, options: Bundle?): Bundle =
        throw UnsupportedOperationException()

    override fun getAuthTokenLabel(authTokenType: String?): String = throw UnsupportedOperationException()

    override fun updateCredentials(
        response: AccountAuthenticatorResponse?,
        account: Account?,
        authTokenType: String?,
        options: Bundle?
    ): Bundle = throw UnsupportedOperationException()

    override fun hasFeatures(response: AccountAuthenticatorResponse?, account: Account?, features: Array<out String>?): Bundle =
        throw UnsupportedOperationException()
}
