/*
 * Builds the home screen with Anko into the given ViewManager and stores the created views in
 * HomeFragment's fields so the fragment can later show, hide or update them. The upper block holds
 * LukaView with a hidden night-mode icon on top. The lower block stacks the three-button row and a
 * hidden bind prompt in one relative layout. Shelf and chat clicks go to action objects that
 * receive this generator, which gives them the fragment through HomeFragmentListener.
 */
package ai.ling.luka.app.unit.home

import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.ActivityNavigator
import ai.ling.luka.app.extension.gone
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.extension.textView
import ai.ling.luka.app.manager.AppRouter
import ai.ling.luka.app.unit.bookcapture.CaptureListActivity
import ai.ling.luka.app.view.HomeButtonView
import ai.ling.luka.app.view.LukaView
import android.view.ViewManager
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.alignParentEnd
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.verticalLayout

/**
 * The fragment the home views and their click actions belong to.
 */
internal interface HomeFragmentListener {
    val fragment: HomeFragment
}

/**
 * Builds the home tab: the robot figure (with the night-mode icon over it) above a row of the
 * bookshelf, chat and book capture (the captured books' list) buttons; with no robot, a bind
 * prompt takes the row's place.
 */
internal class HomeViewGenerator(override val fragment: HomeFragment) : HomeFragmentListener, (ViewManager) -> Unit {

    override fun invoke(manager: ViewManager) {
        manager.verticalLayout {
            fragment.rlRoot = relativeLayout {
                // LukaView is added with addView, so its layout params are set on the next line
                // rather than by a DSL builder.
                fragment.lukaView = LukaView(context, fragment).also { addView(it) }
                fragment.lukaView.lparams(matchParent, matchParent)
                fragment.nightModeView = imageView {
                    setImageResource(R.drawable.story_type_good_night)
                    // Starts hidden; the fragment holds it as nightModeView to show it.
                    gone()
                }.lparams(dip(40), dip(40)) {
                    alignParentEnd()
                    topMargin = dip(16)
                    marginEnd = dip(16)
                }
            }.lparams(init = HomeFragmentListParams(this))

            relativeLayout {
                fragment.buttonContainer = linearLayout {
                    relativeLayout {
                        val shelfButton = customView<HomeButtonView> {
                            button.setImageResource(R.drawable.empty_shelf)
                        }.lparams { centerInParent() }
                        // The click is set on the whole cell, not just the button, so a tap
                        // anywhere in that third counts. A new action is built and run on each
                        // click.
                        onClick { BookShelfEntryAction(shelfButton, this@relativeLayout, this@HomeViewGenerator)() }
                    }.lparams(0, matchParent) { weight = 1f }
                    relativeLayout {
                        customView<HomeButtonView> {
                            button.setImageResource(R.drawable.chat_voice)
                        }.lparams { centerInParent() }
                        onClick { ChatEntryAction(this@relativeLayout, this@HomeViewGenerator)() }
                    }.lparams(0, matchParent) { weight = 1f }
                    // The capture cell and its button are kept on the fragment so it can change
                    // them later.
                    fragment.bookCaptureButton = relativeLayout {
                        fragment.bookCaptureView = customView<HomeButtonView> {
                            button.setImageResource(R.drawable.icon_book_capture)
                        }.lparams { centerInParent() }
                        onClick { fragment.activity.startActivity<CaptureListActivity>() }
                    }.lparams(0, matchParent) { weight = 1f }
                }.lparams(matchParent, matchParent)

                // The bind prompt starts gone and sits centred in the same area as the button row;
                // both are stored so the fragment can switch between them.
                fragment.bindButtonContainer = textView(str(R.string.home_button_bind_robot)) {
                    onClick { ActivityNavigator.navigateTo(fragment.activity, startType = AppRouter.typeNormal) }
                    gone()
                }.lparams { centerInParent() }
            }.lparams(matchParent, 0) { weight = 200f }
        }
    }
}
