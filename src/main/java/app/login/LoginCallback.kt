package app.login

import android.content.Intent

/**
 * After the account was created or an error occurred, the [LoginCallback] informs its owner of this.
 */
interface LoginCallback {

  /**
   * This method is invoked if the account gets created successfully.
   *
   * @param intent the intent holding the account data.
   */
  fun onLoginSuccess(intent: Intent)

  /**
   * This method gets invoked if the app failed to create an account.
   *
   * @param error an identifier for the error that occurred.
   */
  fun onLoginError(error: String)
}
