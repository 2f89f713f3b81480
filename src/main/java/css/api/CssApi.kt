/*
 * Requests OAuth tokens from a CSS API endpoint built from the base URL and turns failed HTTP
 * calls into NetworkResult failures. Each token method sends a form-encoded POST with the client
 * id and secret in a Basic Authorization header. It runs the request on a client it creates
 * itself, decodes the body as AuthToken and closes the client in finally. Any exception goes
 * through asErrorResource, which first tries to read the response body as a BasicError and
 * otherwise defers to BaseApi.
 */
package css.api

import cache.Cache
import de.dalrovia.multiplatform.libcss.exception.BasicErrorException
import de.dalrovia.multiplatform.libhttp.exception.NotFoundException
import http.HttpClientFactory
import http.BaseApi
import http.NetworkResult
import io.ktor.client.features.ClientRequestException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.readText
import io.ktor.http.HttpMethod
import io.ktor.http.ParametersBuilder
import kotlinx.serialization.KSerializer
import model.BasicError
import oauth.AuthToken
import retry.RetryPolicy
import util.basicAuthHeader
import util.decodeOrNull

class CssApi(
    config: CssConfig,
    factory: HttpClientFactory? = null,
    retryPolicy: RetryPolicy? = null,
    private val pageSize: Int = 50,
    cache: Cache? = null
) : BaseApi(config, factory = factory, retryPolicy = retryPolicy, cache = cache) {

    /**
     * Derived once at construction from BaseApi's baseUrl; with a base of B, restUrl is B/rest and
     * cssApiUrl is B/example-css-api?type=1001.
     */
    private val apiBaseUrl: String = baseUrl

    private val restUrl: String = "$apiBaseUrl/rest"

    /**
     * Already carries a query string, so endpoints extend it with & rather than ?.
     */
    private val cssApiUrl: String = "$apiBaseUrl/example-css-api?type=1001"

    /**
     * Only ClientRequestException carries a response whose body can be inspected; every other
     * exception keeps the base mapping.
     */
    override suspend fun asErrorResource(e: Exception): NetworkResult.Failure {
        return when (e) {
            is ClientRequestException -> {
                val response = e.response
                val textContent = response.readText()
                // If the body does not decode as a BasicError, the method falls back to the base
                // mapping for the same exception.
                val basicError = decodeOrNull(json, BasicError.serializer(), textContent)
                    ?: return super.asErrorResource(e)
                val basicErrorException = BasicErrorException(basicError)
                // The error code mietbestandNotFound becomes a plain NotFoundException, dropping
                // the BasicError; any other code keeps the BasicErrorException and its error.
                NetworkResult.Failure(
                    if (basicErrorException.error.code == "mietbestandNotFound") NotFoundException() else basicErrorException
                )
            }

            else -> super.asErrorResource(e)
        }
    }

    /**
     * Refresh-token grant: only the form parameters differ from the password grant below.
     */
    suspend fun getOAuthTokenWithRefreshToken(
        clientId: String,
        clientSecret: String,
        refreshToken: String
    ): NetworkResult<AuthToken> {
        val serializer: KSerializer<AuthToken>? = AuthToken.serializer()
        // Each call owns a fresh client, and the finally block closes it on both success and
        // failure.
        val client = createClient()
        return try {
            val endPoint = "$cssApiUrl&tx_examplecssapi_oauth[action]=oauth&tx_examplecssapi_oauth[type]=grant"

            val params = ParametersBuilder().apply {
                append("refresh_token", refreshToken)
                append("grant_type", "refresh_token")
            }.build()

            val requestBuilder = HttpRequestBuilder().apply {
                method = HttpMethod.Post
                body = FormDataContent(params)
                url(endPoint)
                // Client credentials travel only in the Basic header, never in the form body.
                header("Authorization", basicAuthHeader(clientId, clientSecret))
            }

            val statement = HttpStatement(requestBuilder, client)
            val response: HttpResponse = statement.execute()

            val textContent = response.readText()
            // A missing header gives null; a non-numeric value throws NumberFormatException, which
            // the catch below turns into a failure.
            val pageCount = response.headers.get("X-Pagination-Page-Count")?.toInt()
            // Malformed or mismatched JSON makes decodeFromString throw, which also ends in
            // asErrorResource.
            val token = serializer?.let { json.decodeFromString(it, textContent) }
            if (token != null) {
                NetworkResult.Success(token, pageCount)
            } else {
                // Only reached without a serializer
                NetworkResult.Success(Any() as AuthToken, pageCount)
            }
        } catch (e: Exception) {
            // Catches failures from execute, readText, header parsing and decoding alike.
            asErrorResource(e)
        }
        finally {
            client.close()
        }
    }

    /**
     * Password grant: the user's credentials go in the form body, while the client's go in the
     * header as before.
     */
    suspend fun getOAuthTokenWithUserCredentials(
        clientId: String,
        clientSecret: String,
        username: String,
        password: String
    ): NetworkResult<AuthToken> {
        val serializer: KSerializer<AuthToken>? = AuthToken.serializer()
        val client = createClient()
        return try {
            val endPoint = "$cssApiUrl&tx_examplecssapi_oauth[action]=oauth&tx_examplecssapi_oauth[type]=grant"

            val params = ParametersBuilder().apply {
                append("username", username)
                append("password", password)
                append("grant_type", "password")
            }.build()

            val requestBuilder = HttpRequestBuilder().apply {
                method = HttpMethod.Post
                body = FormDataContent(params)
                url(endPoint)
                header("Authorization", basicAuthHeader(clientId, clientSecret))
            }

            val statement = HttpStatement(requestBuilder, client)
            val response: HttpResponse = statement.execute()

            val textContent = response.readText()
            val pageCount = response.headers.get("X-Pagination-Page-Count")?.toInt()
            val token = serializer?.let { json.decodeFromString(it, textContent) }
            if (token != null) {
                NetworkResult.Success(token, pageCount)
            } else {
                // Only reached without a serializer
                NetworkResult.Success(Any() as AuthToken, pageCount)
            }
        } catch (e: Exception) {
            asErrorResource(e)
        }
        finally {
            client.close()
        }
    }

}
