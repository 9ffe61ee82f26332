/*
 * Adapts an error callback so that any error just shows the view's empty state.
 */
package ai.ling.luka.app.unit.storyalbum

import ai.ling.luka.app.repo.ErrorEntity

private class StoryAlbumEmptyCallback(private val view: StoryAlbumContract.View2) : (ErrorEntity) -> Unit {
    override fun invoke(it: ErrorEntity) {
        view.showEmptyState()
    }
}
