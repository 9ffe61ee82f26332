/*
 * Marker event posted on each ScreenStack change. It carries no data.
 */
package ai.ling.lib.skel.screen

import ai.ling.lib.skel.app.EventPoster

class ScreenStackChangedEvent: EventPoster()
