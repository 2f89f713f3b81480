package app.throwable

import collector.ThrowableCollector
import collector.ThrowableCollectorImpl
import java.lang.reflect.Method

/**
 * Calls the suppressed exception methods of [Throwable] through reflection.
 */
open class ThrowableHelper {

    /**
     * The reflected methods, looked up once
     */
    private object SuppressedMethods {
        /**
         * The lookup runs on the first access to this object and then only once per process.
         */
        val addSuppressedMethod: Method?
        val getSuppressedMethod: Method?

        init {
            val methods = Throwable::class.java.methods
            // This is null when no public addSuppressed(Throwable) exists, and addSuppressed then
            // does nothing.
            addSuppressedMethod = methods.firstOrNull { method ->
                method.name == "addSuppressed" &&
                    method.parameterTypes.singleOrNull() == Throwable::class.java
            }

            // Matched by name only, with no check of the parameters.
            getSuppressedMethod = methods.firstOrNull { method ->
                method.name == "getSuppressed"
            }
        }
    }

    /**
     * Adds [exception] to the suppressed exceptions of [cause], if the method is available
     */
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Errors from the call, such as passing cause as its own exception, come wrapped in
        // InvocationTargetException.
        SuppressedMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    /**
     * Every call returns a new collector, and subclasses may supply another one.
     */
    open fun createCollector(): ThrowableCollector = ThrowableCollectorImpl()
}
