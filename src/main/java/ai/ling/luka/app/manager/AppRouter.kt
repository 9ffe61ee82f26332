/*
 * Picks and starts the app's next screen from the user state in UserRepository, using the single
 * context held in the shared context field. Each routing method builds an explicit Intent, often
 * with a start-type extra. Most routes also add NEW_TASK and CLEAR_TASK, so the chosen page
 * replaces the whole back stack. The context must be assigned before any routing call; when it is
 * null, startActivity is skipped.
 */
package ai.ling.luka.app.manager

import ai.ling.luka.app.ResourceManager.ActivityNavigator
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.unit.babyinfo.BabyInfoActivity
import ai.ling.luka.app.unit.babyinfo.BabySelectActivity
import ai.ling.luka.app.unit.login.StartActivity
import ai.ling.luka.app.unit.main.MainActivity
import ai.ling.luka.app.unit.userinfo.UserInfoActivity

import android.content.Context
import android.content.Intent

/**
 * 跳转管理类
 */
object AppRouter {
    val instance get() = this

    /**
     * Intent extra key under which every start type below is stored; the receiving page reads the
     * flow it was opened for from this key.
     */
    val startTypeKey = "start_type"
    val typeRegister = "type_register"
    val typeSync = "type_sync"
    val typeCreate = "type_create"// 创建
    val typeFirstCreate = "type_first_create"// 第一次创建
    val typeNormal = "type_normal"

    val keyChildEntity = "key_child_entity"

    /**
     * The intent keys and start types of the user and baby info pages. keyType is the start type
     * key; defaultType is the register flow, which routeFromSplash starts the user info page with.
     */
    object BabyInfoIntentKeys {
        fun getStartTypeKey() = startTypeKey
        fun getTypeSync() = typeSync
        fun getTypeCreate() = typeCreate
        fun getTypeFirstCreate() = typeFirstCreate
        fun getTypeNormal() = typeNormal
        fun getKeyChildEntity() = keyChildEntity
        val keyType = startTypeKey
        val defaultType = typeRegister
    }
    /**
     * Shared by every routing call; a non-Activity context such as the application context needs
     * FLAG_ACTIVITY_NEW_TASK to start an activity, which most routes here set.
     */
    var context: Context? = null


    /**
     * 按用户状态跳转到对应页面；没有机器人时交给 ActivityNavigator 处理
     */
    fun routeFromSplash() {
        // A call with no arguments resolves in Kotlin to this parameterless overload, not to the
        // one with a defaulted newTask. Only this version hands the no-robot case to
        // ActivityNavigator.
        val intent = when {
            UserRepository.instance.needsUserEdit() -> {
                Intent(context, UserInfoActivity::class.java).apply {
                    putExtra(startTypeKey, typeRegister)
                }
            }
            UserRepository.instance.hasNoRobots() -> {
                context?.let {
                    ActivityNavigator.navigateTo(
                        it,
                        startType = typeRegister
                    )
                }
                // The when must yield an Intent, so this branch returns before the shared flag and
                // start steps once ActivityNavigator has navigated.
                return
            }
            UserRepository.instance.isRobotOwnerWithoutChild() -> {
                // An owner with a robot but no linked child goes to create a first child when the
                // private list is null or empty, otherwise to pick one of the existing children.
                val list = UserRepository.instance.getPrivateChildren()
                if (list == null || list.size == 0) {
                    Intent(context, BabyInfoActivity::class.java).apply {
                        putExtra(startTypeKey, typeFirstCreate)
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    }
                } else {
                    Intent(context, BabySelectActivity::class.java)
                }
            }
            else -> {
                Intent(context, MainActivity::class.java)
            }
        }

        // Applied to every intent reaching this point, so the first-create intent gets the same
        // flags set again.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        this.context?.startActivity(intent)
    }

    /**
     * Checks the user state in the same order as the parameterless overload, but a user with no
     * robots lands on MainActivity. With newTask false the caller's back stack is kept, except
     * that the first-create intent still carries its own clearing flags.
     */
    fun routeFromSplash(newTask: Boolean = true) {
        var intent = Intent()
        intent = when {
            UserRepository.instance.needsUserEdit() -> {
                Intent(context, UserInfoActivity::class.java).apply {
                    putExtra(startTypeKey, typeRegister)
                }
            }
            UserRepository.instance.hasNoRobots() -> {
                Intent(context, MainActivity::class.java)
            }
            UserRepository.instance.isRobotOwnerWithoutChild() -> {
                val list = UserRepository.instance.getPrivateChildren()
                if (list == null || list.size == 0) {
                    Intent(context, BabyInfoActivity::class.java).apply {
                        putExtra(startTypeKey, typeFirstCreate)
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    }
                } else {
                    Intent(context, BabySelectActivity::class.java)
                }
            }
            else -> {
                Intent(context, MainActivity::class.java)
            }
        }
        if (newTask) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        this.context?.startActivity(intent)
    }

    fun openStartActivity() {
        context?.apply {
            val intent = Intent(context, StartActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)

        }
    }

    fun openMainActivity() {
        context?.apply {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
    }

    /**
     * With isCreate true, the baby info page opens with the normal start type on top of the
     * current stack. Otherwise the child list chooses between the first-create page and the
     * selection page, and both replace the task.
     */
    fun openBabyPage(isCreate: Boolean = false) {
        if (isCreate) {
            context?.apply {
                val intent = Intent(context, BabyInfoActivity::class.java)
                intent.putExtra(startTypeKey, typeNormal)
                startActivity(intent)
            }
        } else {
            val list = UserRepository.instance.getPrivateChildren()
            if (list == null || list.size == 0) {
                context?.apply {
                    val intent = Intent(context, BabyInfoActivity::class.java)
                    intent.putExtra(startTypeKey, typeFirstCreate)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }
            } else {
                context?.apply {
                    val intent = Intent(context, BabySelectActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }
            }
        }
    }

    fun openMainActivityNewTask() {
        context?.apply {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
    }
}
