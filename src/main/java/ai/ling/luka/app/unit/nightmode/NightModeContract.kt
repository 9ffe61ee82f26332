/*
 * Defines the view and presenter pair for the night mode settings screen. The presenter is
 * started, loads a setting, saves a RobotSettingRequestEntity, and answers through the view's
 * setting, error, toast, loading, hint and close callbacks.
 */
package ai.ling.luka.app.unit.nightmode

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.SettingEntity
import ai.ling.luka.app.repo.entity.request.RobotSettingRequestEntity

class NightModeContract {
    interface View : PresenterView<Presenter> {

        /**
         * 表示设置信息
         * @param settingEntity 设置
         */
        fun showSetting(settingEntity: SettingEntity?)

        /**
         * 表示错误信息
         * @param error 错误
         */
        fun showError(error: ErrorEntity)

        /**
         * 显示toast
         * @param resId 文字资源
         */
        fun showToast(resId: Int)

        /**
         * 结束加载
         */
        fun finishLoading()

        /**
         * 关闭当前页面
         */
        fun close()

        /**
         * 显示发送成功信息
         */
        fun showSendSucceedHint()

        /**
         * 显示发送失败信息
         */
        fun showSendFailedHint()

    }

    /**
     * The fragment also calls onPrimaryAction and onSecondaryAction on this type, from onResume
     * and onPause, so those come from ActionHandler.
     */
    interface Presenter : ActionHandler {

        /**
         *
         * 开始执行
         */
        fun start()

        /**
         * 保存设置
         * @param nightModeOpen 设置项
         */
        fun saveSettings(nightModeOpen: RobotSettingRequestEntity?)

    }
}
