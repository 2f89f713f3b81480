package de.dalrovia.multiplatform.libcss.exception

import error.ApiError

/**
 * Wraps an ApiError so callers can catch it and inspect the error.
 */
class BasicErrorException(val error: ApiError) : Exception()
