/*
 * Starts activities of other apps without crashing when no app can handle the intent.
 */
package intents

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent

/**
 * Starts intents for other apps.
 */
object IntentLauncher {

    /**
     * Starts [intent]; nothing happens when no app can handle it.
     */
    fun launch(context: Context, intent: Intent) {
        // Only ActivityNotFoundException is caught; any other failure, such as a
        // SecurityException, still propagates.
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No app for this intent.
        }
    }
}
