/*
 * Exception with the fixed message "400: Bad Request" and no constructor arguments.
 */
package de.dalrovia.multiplatform.libhttp.exception

class BadRequestException : Exception("400: Bad Request")
