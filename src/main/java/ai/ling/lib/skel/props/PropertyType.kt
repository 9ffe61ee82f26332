package ai.ling.lib.skel.props

/**
 * Implement this marker interface to apply delegate [PropertyDelegate] to your custom type.
 */
interface PropertyType
