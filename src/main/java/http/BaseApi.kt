/*
 * Shared base of the API clients. Subclasses take the base URL and the JSON settings from here.
 * They open a fresh HttpClient for each call and turn a caught exception into a
 * NetworkResult.Failure through asErrorResource. When no factory is given, a default
 * HttpClientFactory is made on each createClient call.
 */
package http

import cache.Cache
import css.api.CssConfig
import de.dalrovia.multiplatform.libhttp.exception.BadRequestException
import de.dalrovia.multiplatform.libhttp.exception.ForbiddenException
import de.dalrovia.multiplatform.libhttp.exception.NotFoundException
import de.dalrovia.multiplatform.libhttp.exception.UnauthorizedException
import io.ktor.client.HttpClient
import io.ktor.client.features.ClientRequestException
import kotlinx.serialization.json.Json
import retry.RetryPolicy

/**
 * Base of the API clients: the base URL, the JSON settings, a client per call and the error mapping.
 * Each request is tried once ([RetryPolicy.NONE] is the only policy) and nothing is cached.
 */
abstract class BaseApi(
    config: CssConfig,
    private val factory: HttpClientFactory? = null,
    retryPolicy: RetryPolicy? = null,
    cache: Cache? = null
) {
    protected val baseUrl: String = config.baseUrl

    /**
     * Unknown keys are skipped, so a response may carry more fields than the model.
     */
    protected val json = Json { ignoreUnknownKeys = true }

    /**
     * A new client; the caller closes it.
     */
    protected fun createClient(): HttpClient = (factory ?: HttpClientFactory()).createClient()

    /**
     * Maps an HTTP status of 400, 401, 403 or 404 to its exception; anything else stays as it came.
     */
    open suspend fun asErrorResource(e: Exception): NetworkResult.Failure = NetworkResult.Failure(
        when ((e as? ClientRequestException)?.response?.status?.value) {
            // Only a ClientRequestException carries a status here, and with expectSuccess ktor
            // throws that type only for 4xx responses. So a 500 or an IOException comes back
            // unchanged. A 401 becomes UnauthorizedException, which the authenticator treats as a
            // refused refresh token.
            400 -> BadRequestException()
            401 -> UnauthorizedException()
            403 -> ForbiddenException()
            404 -> NotFoundException()
            else -> e
        }
    )
}
