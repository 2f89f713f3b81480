/*
 * Names the request codes passed to startActivityForResult.
 */
package common

/**
 * The request codes of startActivityForResult, each used as its ordinal.
 */
enum class RequestCode {
    /**
     * This entry has ordinal 0; reordering the entries changes every code.
     */
    REQUEST_CODE_LOGIN,
    REQUEST_CODE_SMARTLOCK_READ,
    REQUEST_CODE_SMARTLOCK_SAVE
}
