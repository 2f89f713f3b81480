/*
 * Helpers for talking to the CSS API: a Basic header for the client credentials, and a JSON decode
 * that yields null instead of throwing. For a client id "a" and a secret "b", the header is "Basic
 * YTpi".
 */
package util

import android.util.Base64
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/**
 * The value of a Basic Authorization header for the client credentials.
 */
fun basicAuthHeader(clientId: String, clientSecret: String): String = 
    "Basic " + Base64.encodeToString("$clientId:$clientSecret".toByteArray(), Base64.NO_WRAP)

/**
 * Decodes [text], or returns null when it is not JSON of that shape.
 */
fun <T> decodeOrNull(json: Json, deserializer: DeserializationStrategy<T>, text: String): T? = try {
    // Only a SerializationException turns into null, and this includes a missing required field:
    // decoding "{}" as BasicError returns null. Other exceptions propagate.
    json.decodeFromString(deserializer, text)
} catch (e: SerializationException) {
    null
}
