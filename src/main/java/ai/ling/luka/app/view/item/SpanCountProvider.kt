/*
 * Gives a grid column count: 3 when ApiClient reports mainland China or Chinese language,
 * otherwise 2.
 */
package ai.ling.luka.app.view.item

import ai.ling.luka.app.repo.network.ApiClient

internal object SpanCountProvider : () -> Int {
    override fun invoke(): Int {
        return if (ApiClient.isMainlandChina() || ApiClient.isChineseLanguage) {
            3
        } else {
            2
        }
    }
}
