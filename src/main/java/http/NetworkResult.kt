package http

/**
 * The outcome of a request: its decoded data, or the exception that ended it.
 */
sealed class NetworkResult<out T> {

    /**
     * [pageCount] is the X-Pagination-Page-Count header, null when absent.
     */
    data class Success<T>(val data: T, val pageCount: Int?) : NetworkResult<T>()

    /**
     * [exception] is what ended the request, mapped by the API client.
     */
    data class Failure(val exception: Exception) : NetworkResult<Nothing>()
}
