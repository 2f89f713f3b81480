package http

import android.content.Context
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp

/**
 * Makes the HttpClient that each request uses; a status of 300 and above is thrown as an exception.
 */
class HttpClientFactory {

    fun createClient(): HttpClient = HttpClient(OkHttp) { expectSuccess = true }

    companion object {
        fun create(context: Context): HttpClientFactory = HttpClientFactory()
    }
}
