package css.api

/**
 * Where the CSS API is reached.
 */
class CssConfig(val baseUrl: String)
