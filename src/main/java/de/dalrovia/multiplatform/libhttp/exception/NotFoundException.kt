/*
 * Exception with the fixed message "404: Not Found" and no constructor arguments.
 */
package de.dalrovia.multiplatform.libhttp.exception

class NotFoundException: Exception("404: Not Found")
