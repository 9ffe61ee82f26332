package ai.ling.luka.app.manager

import ai.ling.luka.app.ResourceManager.ActivityNavigator
import ai.ling.luka.app.repo.UserRepository
import android.content.Context

/**
 * Network configuration and unbinding of the user's robot.
 */
object DeviceBindManager {

    /**
     * The bound robot's model is known, so the model choice is skipped and Wi-Fi input opens in
     * the normal flow (no polling for a new binding).
     */
    fun startNetworkConfig(context: Context) {
        ActivityNavigator.navigateTo(context, UserRepository.getDeviceType(), AppRouter.typeNormal)
    }

    /**
     * After an unbind the user data is fresh: without robots the user is routed to the model
     * choice again, as after the first start.
     */
    fun onDeviceUnbound() {
        AppRouter.routeFromSplash()
    }
}
