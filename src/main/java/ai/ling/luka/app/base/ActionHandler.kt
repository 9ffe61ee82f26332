/*
 * Contract for a screen that reacts to a primary and a secondary action.
 */
package ai.ling.luka.app.base

/**
 * 处理一般的PrimaryAction和SecondaryAction
 */
interface ActionHandler {
    fun onPrimaryAction()

    fun onSecondaryAction()
}
