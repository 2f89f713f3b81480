/*
 * Base for login screens that lazily gets a credentials client for the activity, and treats both
 * the back key and the toolbar home button as a cancel: it sets a canceled result, then finishes.
 */
package de.dalrovia.authenticator.app.presentation.login

import android.app.Activity
import android.view.MenuItem
import base.BaseActivity
import credentials.CredentialsApiClient
import credentials.CredentialsProvider

abstract class CredentialsActivity : BaseActivity() {
    protected val credentialsApiClient: CredentialsApiClient by lazy { CredentialsProvider.getClient(this) }

    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = if (item.itemId == android.R.id.home) {
        onBackPressed(); true
    } else super.onOptionsItemSelected(item)
}
