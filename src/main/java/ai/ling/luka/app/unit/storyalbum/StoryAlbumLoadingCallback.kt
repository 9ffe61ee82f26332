/*
 * Adapts a list callback so that any list received just shows the view's loading state.
 */
package ai.ling.luka.app.unit.storyalbum

import ai.ling.luka.app.repo.entity.Empty

private class StoryAlbumLoadingCallback(private val view: StoryAlbumContract.View2) : (List<Empty>) -> Unit {
    override fun invoke(it: List<Empty>) {
        view.showLoading()
    }
}
