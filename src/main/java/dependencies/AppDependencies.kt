package dependencies

import android.content.Context
import css.api.CssConfig
import de.dalrovia.android.authenticator.app.R

/**
 * The app-wide dependencies, set up by BaseApplication before any screen or service starts.
 */
object AppDependencies {

    /**
     * The application context.
     */
    lateinit var context: Context

    /**
     * The CSS API settings; the base URL is the string resource css_api_base_url.
     */
    val apiConfig: CssConfig by lazy { CssConfig(context.getString(R.string.css_api_base_url)) }
}
