/*
 * Collects string parameters for one authentication analytics event into a Bundle through chained
 * calls, then logs the event with Firebase Analytics when send is called.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

internal class EventBuilder(private val context: Context?, private val event: AuthEvent) {
    private val params = Bundle()

    private fun populate(key: EventParam, value: String) = params.putString(key.value, value)

    fun withCodeLocation(codeLocation: String): EventBuilder {
        populate(key = EventParam.CODE_LOCATION, value = codeLocation)
        return this
    }

    fun withHint(message: String): EventBuilder {
        populate(key = EventParam.HINT, value = message)
        return this
    }

    fun send() {
        // With a null context nothing is logged and the collected parameters are dropped.
        context?.let { FirebaseAnalytics.getInstance(it).logEvent(event.value, params) }
    }
}
