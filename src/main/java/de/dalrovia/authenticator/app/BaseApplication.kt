package de.dalrovia.authenticator.app

import android.app.Application
import com.google.firebase.FirebaseApp
import dependencies.AppDependencies

/**
 * Base class for maintaining global application state.
 */
class BaseApplication : Application() {

    /**
     * Initializes Firebase and the app's dependencies when the application is created.
     */
    override fun onCreate() {
        super.onCreate()
        // Runs before any activity is created, so Firebase is ready for all of them.
        FirebaseApp.initializeApp(this)
        AppDependencies.context = this
    }

}
