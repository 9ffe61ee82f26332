/*
 * Checks that a pool event reported through AnalysisTracker reaches the installed EventTracker
 * under the pool entry's event id, carrying only the properties passed to that one report.
 */
package ai.ling.luka.app.analysis

import ai.ling.lib.analytics.EventTracker
import org.junit.Assert.assertEquals
import org.junit.Test

class AnalysisTrackerTest {

    private val sent = mutableListOf<Pair<String, Map<String, Any>>>()

    /**
     * Records only trackEvent calls, in order, so sent[0] and sent[1] are the two reports; the
     * other callbacks do nothing.
     */
    private val tracker = object : EventTracker {
        override fun login(userName: String) {}
        override fun logout() {}
        override fun trackPageView(pageName: String, title: String) {}
        override fun trackAppStart() {}
        override fun trackEvent(eventId: String, eventParam: Map<String, Any>) {
            sent += eventId to eventParam
        }
        override fun trackPageEnd(pageName: String) {}
    }

    @Test
    fun poolEventsAreSentUnderTheirIdWithOnlyThisReportsProperties() {
        AnalysisTracker.setAnalysisImpl(tracker)
        AnalysisTracker.reportPoolEvent(AnalysisEventPool.NightMode, AnalysisTracker.turnedOn to true)
        // With no pairs given, the second report must arrive with an empty map, not with the
        // turned_on property of the first.
        AnalysisTracker.reportPoolEvent(AnalysisEventPool.NightMode)
        assertEquals("UpdateNightModeSettings" to mapOf("turned_on" to true), sent[0])
        assertEquals("UpdateNightModeSettings" to emptyMap<String, Any>(), sent[1])
    }
}
