/*
 * EventPoster carrying an Int progress that only this class can reassign.
 */
package ai.ling.luka.app.constant

import ai.ling.luka.app.base.EventPoster

class CaptureProgressEvent(progress: Int): EventPoster() {

    var progress: Int = progress
        private set
}
