package cache

/**
 * A response cache that an API client may be given.
 */
interface Cache
