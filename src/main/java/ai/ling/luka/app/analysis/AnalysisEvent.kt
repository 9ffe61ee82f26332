/*
 * Pairs an analytics event id with a replaceable array of key-value parameters.
 */
package ai.ling.luka.app.analysis

class AnalysisEvent(val eventId: String, private vararg var paramPairs: Pair<String, Any> = emptyArray()) {
    fun setParams(params: Array<Pair<String, Any>>) {
        paramPairs = params
    }

    fun getParams() = paramPairs
}
