/*
 * Drives getAuthToken the way AccountManager would, against the real CSS API, for one account that
 * is added before each test. The helper getAuthToken binds the authenticator and calls it with the
 * full_access type and the client credentials. It then idles until response holds a result or an
 * error, because a refresh answers from a coroutine. The three tests cover a stored token, a
 * successful refresh and a refused refresh.
 */
package de.dalrovia.authenticator.app

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Intent
import androidx.core.os.bundleOf
import css.api.CssApi
import de.dalrovia.android.authenticator.app.R
import dependencies.AppDependencies
import http.NetworkResult
import kotlinx.coroutines.runBlocking
import oauth.AuthToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AccountAuthenticatorTest {
    private val app = RuntimeEnvironment.getApplication()
    private val accountManager = AccountManager.get(app)
    private val account = Account(USER, app.getString(R.string.ACCOUNT_TYPE_CSS))
    /**
     * The client credentials go in as options, under the same keys that getAuthToken reads.
     */
    private val options = bundleOf("client_id" to CLIENT_ID, "client_secret" to CLIENT_SECRET)

    @Before
    fun addAccount() {
        setUpApp()
        // The account starts with no password, no token and no refresh token; each test adds what
        // it needs.
        accountManager.addAccountExplicitly(account, null, null)
    }

    private fun getAuthToken(): RecordingResponse {
        val response = RecordingResponse()
        bindAuthenticator().getAuthToken(response, account, "full_access", options)
        idleUntil { response.result != null || response.errorCode != null }
        return response
    }

    @Test
    fun storedTokenIsReturnedAtOnce() {
        accountManager.setAuthToken(account, "full_access", "stored-token")
        assertEquals("stored-token", getAuthToken().result!!.getString(AccountManager.KEY_AUTHTOKEN))
    }

    @Test
    fun missingTokenIsRefreshedWithTheRefreshToken() {
        // A real password sign-in, to get a refresh token that the server will accept.
        val signIn = runBlocking { CssApi(AppDependencies.apiConfig).getOAuthTokenWithUserCredentials(CLIENT_ID, CLIENT_SECRET, USER, PASSWORD) }
        val refreshToken = (signIn as NetworkResult.Success<AuthToken>).data.refreshToken
        accountManager.setUserData(account, "EXTRA_AUTH_REFRESH_TOKEN", refreshToken)

        val token = getAuthToken().result!!.getString(AccountManager.KEY_AUTHTOKEN)

        assertEquals(token, accountManager.peekAuthToken(account, "full_access"))
        // The server sent a new refresh token, and it replaced the stored one.
        assertNotEquals(refreshToken, accountManager.getUserData(account, "EXTRA_AUTH_REFRESH_TOKEN"))
    }

    @Test
    fun refusedRefreshTokenAsksForThePasswordAgain() {
        // A value the server never issued, so the refresh is refused.
        accountManager.setUserData(account, "EXTRA_AUTH_REFRESH_TOKEN", "never-issued")

        val result = getAuthToken().result!!
        val intent = result.getParcelable<Intent>(AccountManager.KEY_INTENT)!!

        assertNull(result.getString(AccountManager.KEY_AUTHTOKEN))
        assertEquals("LoginActivity", intent.component!!.shortClassName.substringAfterLast('.'))
        assertTrue(intent.getBooleanExtra("EXTRA_AUTH_FLAG_REENTER_PASSWORD", false))
        assertEquals(USER, intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME))
        // The options are copied into the intent, so LoginActivity receives the client
        // credentials.
        assertEquals(CLIENT_ID, intent.getStringExtra("client_id"))
    }
}
