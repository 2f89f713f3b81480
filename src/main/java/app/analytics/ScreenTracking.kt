/*
 * Reports this activity's screen name and optional screen class to Firebase Analytics.
 */
package app.analytics

import android.app.Activity
import com.google.firebase.analytics.FirebaseAnalytics

internal fun Activity.trackScreen(screenName: String, screenClass: String? = null) =
    FirebaseAnalytics.getInstance(this).setCurrentScreen(this, screenName, screenClass)
