/*
 * Wraps a mutable url; changing it changes equals and hashCode.
 */
package ai.ling.luka.app.share.model

data class ShareLink(var url: String) {

}
