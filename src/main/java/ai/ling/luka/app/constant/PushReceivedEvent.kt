/*
 * Empty EventPoster subclass; carries no data beyond its type.
 */
package ai.ling.luka.app.constant

import ai.ling.luka.app.base.EventPoster

class PushReceivedEvent : EventPoster()
