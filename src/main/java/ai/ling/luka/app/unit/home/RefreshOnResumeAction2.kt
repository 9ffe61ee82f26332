/*
 * When invoked, records in the user repository that book capture was used.
 */
package ai.ling.luka.app.unit.home

import ai.ling.luka.app.repo.UserRepository

internal object RefreshOnResumeAction2 : () -> Unit {
    override fun invoke() {
        UserRepository.instance.markBookCaptureUsed()
    }
}
