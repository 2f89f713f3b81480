/*
 * Checks CssApi's OAuth password and refresh grants, and its error mapping, against the configured
 * server and two made-up endpoints. The token and exception helpers cast a result to the variant
 * the test expects, so a wrong variant fails the test with a ClassCastException.
 */
package de.dalrovia.authenticator.app

import css.api.CssApi
import css.api.CssConfig
import de.dalrovia.multiplatform.libcss.exception.BasicErrorException
import de.dalrovia.multiplatform.libhttp.exception.NotFoundException
import dependencies.AppDependencies
import http.NetworkResult
import kotlinx.coroutines.runBlocking
import oauth.AuthToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.UnknownHostException

@RunWith(RobolectricTestRunner::class)
class CssApiTest {
    private val api by lazy { CssApi(AppDependencies.apiConfig) }

    @Before
    fun start() = setUpApp()

    private fun NetworkResult<AuthToken>.token() = (this as NetworkResult.Success).data

    private fun NetworkResult<AuthToken>.exception() = (this as NetworkResult.Failure).exception

    @Test
    fun passwordGrantReturnsTokens() = runBlocking {
        val token = api.getOAuthTokenWithUserCredentials(CLIENT_ID, CLIENT_SECRET, USER, PASSWORD).token()
        assertTrue(token.accessToken.isNotEmpty())
        assertTrue(!token.refreshToken.isNullOrEmpty())
    }

    @Test
    fun refreshGrantReturnsNewTokensForAnIssuedRefreshToken() = runBlocking {
        val first = api.getOAuthTokenWithUserCredentials(CLIENT_ID, CLIENT_SECRET, USER, PASSWORD).token()
        val refreshed = api.getOAuthTokenWithRefreshToken(CLIENT_ID, CLIENT_SECRET, first.refreshToken!!).token()
        assertNotEquals(first.accessToken, refreshed.accessToken)
        // The first refresh token was used up by the refresh above, so using it again is refused
        // with invalid_grant. This is the case the authenticator answers with the password screen.
        val reused = api.getOAuthTokenWithRefreshToken(CLIENT_ID, CLIENT_SECRET, first.refreshToken!!).exception()
        assertEquals("invalid_grant", (reused as BasicErrorException).error.code)
    }

    @Test
    fun errorsAreMapped() = runBlocking {
        val wrongPassword = api.getOAuthTokenWithUserCredentials(CLIENT_ID, CLIENT_SECRET, USER, "wrong-password").exception()
        assertEquals("invalid_grant", (wrongPassword as BasicErrorException).error.code)
        // An unknown client id gives invalid_client, which is also read from the error body.
        val unknownClient = api.getOAuthTokenWithUserCredentials("unknown", CLIENT_SECRET, USER, PASSWORD).exception()
        assertEquals("invalid_client", (unknownClient as BasicErrorException).error.code)
        // A 404 without a BasicError body falls back to the status mapping.
        val noSuchPath = CssApi(CssConfig(AppDependencies.apiConfig.baseUrl + "/nowhere"))
        assertTrue(noSuchPath.getOAuthTokenWithUserCredentials(CLIENT_ID, CLIENT_SECRET, USER, PASSWORD).exception() is NotFoundException)
        // The .invalid domain never resolves, so no HTTP status exists and the lookup failure
        // comes back unmapped.
        val unreachable = CssApi(CssConfig("http://css-api.invalid"))
        assertTrue(unreachable.getOAuthTokenWithUserCredentials(CLIENT_ID, CLIENT_SECRET, USER, PASSWORD).exception() is UnknownHostException)
    }
}
