/*
 * Send status of a message: in progress, failed or succeeded.
 */
package ai.ling.luka.app.unit.weichat.model

enum class State {
    SENDING, FAIL, SUCCESS
}
