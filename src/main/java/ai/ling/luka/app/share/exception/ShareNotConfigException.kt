/*
 * Unchecked exception, so callers need not declare or catch it.
 */
package ai.ling.luka.app.share.exception

class ShareNotConfigException(msg: String = "") : RuntimeException(msg)
