package ai.ling.luka.app

import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.ChildEntity
import ai.ling.luka.app.repo.entity.UserEntity
import ai.ling.luka.app.repo.entity.request.CaptchaEntity
import ai.ling.luka.app.repo.entity.request.RegisterEntity
import ai.ling.repo.FileCache
import ai.ling.stub.server.StubServer
import io.reactivex.Observable

/**
 * Accounts on the stand-in server, set up through the app's own repository calls (the ones the
 * profile, robot and child screens make). State persists between tests, so each uses a fresh phone.
 */
object Accounts {
    private var n = System.currentTimeMillis() % 100000000

    fun freshPhone() = "139" + (++n).toString().padStart(8, '0')

    fun <T> await(source: Observable<T>): T = source.await().assertNoErrors().values().first()

    /** A new account with its token and user data stored, as after registering. */
    fun register(phone: String = freshPhone(), password: String = "abc123"): String {
        await(UserRepository.sendCaptcha(CaptchaEntity(phone, 1, "CN")))
        await(UserRepository.register(RegisterEntity(phone, password, StubServer.lastCaptcha(phone)!!, "CN")))
        UserRepository.loginNim(await(UserRepository.fetchUserData()).netease)
        return phone
    }

    fun editProfile() {
        await(UserRepository.updateUser(UserRepository.user!!.copy(nickname = "Tester", identity = "father", isEdited = true)))
        await(UserRepository.fetchUserData())
    }

    /** The robot reads the user's QR code and binds itself; returns its id. */
    fun bindRobot(udid: String = "robot-" + n): String {
        val id = StubServer.robotReadsQr(FileCache.getDefault().getString("token"), udid)
        await(UserRepository.fetchUserData())
        return id
    }

    fun addChild(robotId: String) {
        await(UserRepository.createChild(robotId, ChildEntity("", "", "Kid", 1, "2016-01-01")))
        await(UserRepository.fetchUserData())
    }

    /** Profile, robot and child set up: the account the main screen opens for. */
    fun complete(phone: String = freshPhone()): String {
        register(phone)
        editProfile()
        addChild(bindRobot())
        return phone
    }
}
