/*
 * Text share payload; both fields are nullable, mutable and part of equality.
 */
package ai.ling.luka.app.share.model

data class ShareText(var textContent: String? = null, var targetUrl: String? = null) {
}
