package de.dalrovia.multiplatform.libcss.exception

import model.BasicError

/**
 * Wraps a BasicError so callers can catch it and inspect the error.
 */
class BasicErrorException(val error: BasicError) : Exception()
