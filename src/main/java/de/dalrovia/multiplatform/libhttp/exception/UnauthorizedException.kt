/*
 * Exception with the fixed message "401: Unauthorized" and no constructor arguments.
 */
package de.dalrovia.multiplatform.libhttp.exception

class UnauthorizedException : Exception("401: Unauthorized")
