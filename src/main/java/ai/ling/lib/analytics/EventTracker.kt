/*
 * Analytics contract covering login, logout, app start, page views and page ends, and custom
 * events with parameter maps.
 */
package ai.ling.lib.analytics

interface EventTracker {

    fun login(userName: String)

    fun logout()

    fun trackPageView(pageName: String, title: String)

    fun trackAppStart()

    fun trackEvent(eventId: String, eventParam: Map<String, Any>)

    fun trackPageEnd(pageName: String)
}
