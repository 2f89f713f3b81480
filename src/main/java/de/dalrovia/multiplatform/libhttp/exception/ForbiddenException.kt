/*
 * Exception with the fixed message "403: Forbidden" and no constructor arguments.
 */
package de.dalrovia.multiplatform.libhttp.exception

class ForbiddenException : Exception("403: Forbidden")
