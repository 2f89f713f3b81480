/*
 * Builds a separate HttpClient on the OkHttp engine for each request, with expectSuccess turned
 * on.
 */
package http

import android.content.Context
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp

/**
 * Makes the HttpClient that each request uses; a status of 300 and above is thrown as an exception.
 */
class HttpClientFactory {

    /**
     * A new client on the OkHttp engine; the caller closes it.
     */
    fun createClient(): HttpClient = HttpClient(OkHttp) { expectSuccess = true }

    /**
     * create ignores context and returns a plain factory.
     */
    companion object {
        /**
         * The factory for the app; the client needs nothing from [context] yet.
         */
        fun create(context: Context): HttpClientFactory = HttpClientFactory()
    }
}
