package ai.ling.luka.app.repo

import ai.ling.luka.app.repo.entity.ChildEntity

/**
 * The child the app acts for: the user's first protected child, as the repositories use it for
 * their child ids; null when there is none.
 */
object CurrentChild {
    val child: ChildEntity?
        get() = UserRepository.getFirstProtectedChild()

    fun getFirstProtectedChild() = child

    fun getPrivateChildren() = UserRepository.getPrivateChildren()
}
