/*
 * Intent extra keys; the activity reads keyUrl and forwards all extras to the fragment.
 */
package ai.ling.luka.app.unit.webview

object WebViewExtraKeys {
  val keyUrl = "key_url"
  val keyUa = "key_ua"
  val keyTitle = "key_title"
}
