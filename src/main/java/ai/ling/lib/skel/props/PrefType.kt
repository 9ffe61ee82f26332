package ai.ling.lib.skel.props

/**
 * Implement this marker interface to apply delegate [PrefDelegate] to your custom type.
 */
interface PrefType
