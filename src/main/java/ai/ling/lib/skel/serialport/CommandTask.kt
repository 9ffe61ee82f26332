/*
 * Wraps one received frame so it can be posted as an event.
 */
package ai.ling.lib.skel.serialport

import ai.ling.lib.skel.app.EventPoster

class CommandTask(val command: SerialFrame) : EventPoster()
