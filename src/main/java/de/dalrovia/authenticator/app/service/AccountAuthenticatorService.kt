/*
 * Android bound service that answers each bind with the binder of an AccountAuthenticator built on
 * a no-retry CssApi client and this service's lifecycle scope.
 */
package de.dalrovia.authenticator.app.service

import android.content.Intent
import android.os.IBinder
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import account.auth.AccountAuthenticator
import dependencies.AppDependencies
import css.api.CssApi
import http.HttpClientFactory
import retry.RetryPolicy

class AccountAuthenticatorService : LifecycleService() {

    private val store = CssApi(
            AppDependencies.apiConfig,
            HttpClientFactory.create(AppDependencies.context),
            RetryPolicy.NONE
    )

    /**
     * Created on the first bind, then reused by later binds.
     */
    private val authenticator by lazy {
        AccountAuthenticator(
                this,
                store,
                lifecycleScope
        )
    }

    override fun onBind(intent: Intent): IBinder {
        // Lets LifecycleService report its start event before the binder goes out.
        super.onBind(intent)
        return authenticator.iBinder
    }
}
