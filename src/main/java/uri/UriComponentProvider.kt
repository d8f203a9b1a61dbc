package uri

/**
 * Marker for the per-account provider of the URI broker's components; LinkedAccount carries it.
 * No caller asks it for a member.
 */
interface UriComponentProvider
