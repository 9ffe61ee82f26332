/*
 * Switches a FormView to visibleType when it shows passwordType, and to passwordType otherwise.
 */
package ai.ling.luka.app.unit.login

import ai.ling.luka.app.view.FormView

/**
 * 密码明文与密文之间切换
 */
fun FormView.togglePasswordVisibility() {
    setInputType(if (getInputType() == passwordType) visibleType else passwordType)
}
