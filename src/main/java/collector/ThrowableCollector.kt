package collector

/**
 * Collects throwables.
 */
interface ThrowableCollector

/**
 * The default [ThrowableCollector].
 */
class ThrowableCollectorImpl : ThrowableCollector
