package ai.ling.lib.skel.serialport

import ai.ling.lib.skel.app.EventPoster

class CommandTask(private val command: SerialFrame) : EventPoster()
