/*
 * Builds the recording screen with the Anko DSL when invoked on a ViewManager, and stores each
 * view the fragment needs later back into fields of RecordFragment. The root RelativeLayout holds
 * three regions: a 240dp media area on top, a text area in the middle, and a 180dp bottom bar
 * pinned to the bottom. The media area holds a PhotoView, a dimmed overlay with the back button
 * and titles, and a progress bar. The text area sits between the media area and the bottom bar,
 * and the bottom bar holds the record, start-over and next controls. Taps go to fragment methods
 * (imperativelyStop, startOrStopRecording, stopRecording) and to RecordFragmentNextPageClick.
 * Because RelativeLayout rules refer to views by id, views used as anchors get ids, and
 * contentLayout and elapsedText are assigned before the rules that name them.
 */
package ai.ling.luka.app.unit.ugc

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.IconNormalString
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.constant.Colors
import ai.ling.luka.app.extension.formatDuration
import ai.ling.luka.app.extension.getAppString
import ai.ling.luka.app.extension.textView

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewManager

import org.jetbrains.anko.above
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.below
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalProgressBar
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftOf
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightOf
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

import uk.co.senab.photoview.PhotoView

class RecordFragmentLayout(private val recordFragment: RecordFragment) : Function1<ViewManager, Unit> {

    override fun invoke(receiver: ViewManager) {
        receiver.relativeLayout {
            // The generated id lets the text area below place itself with below(contentLayout).
            recordFragment.contentLayout = relativeLayout {
                id = View.generateViewId()
                lparams {
                    width = matchParent
                    height = dip(240)
                }
                // The PhotoView fills the whole media area; the overlay added after it is drawn on
                // top, since later children of a RelativeLayout sit above earlier ones.
                recordFragment.photoView = customView<PhotoView> {
                    lparams {
                        width = matchParent
                        height = matchParent
                    }
                    id = View.generateViewId()
                }

                relativeLayout {
                    lparams {
                        width = matchParent
                        height = matchParent
                    }
                    // The overlay is the MASK color at 10% alpha, which dims the photo behind the
                    // back button and titles.
                    backgroundColor = Colors.withAlpha(ResourceManager.color(AppColor.MASK), 0.1f)

                    // The back button gets an id because the title row is placed with
                    // below(backButton).
                    recordFragment.backButton = imageView {
                        lparams {
                            width = dip(34)
                            height = dip(34)
                            margin = dip(22)
                        }
                        id = View.generateViewId()
                        imageResource = R.drawable.icon_back_white
                        onClick {
                            // Recording or playback is stopped before the activity is finished. If
                            // the fragment is detached, activity is null, so only the stop runs.
                            recordFragment.imperativelyStop()
                            recordFragment.activity?.finish()
                        }
                    }

                    // LinearLayout defaults to horizontal orientation, so the title and subtitle
                    // sit side by side, each cut to one line with an end ellipsis.
                    linearLayout {
                        recordFragment.titleText = textView {
                            textColorResource = R.color.white
                            textSizeDimen = R.dimen.sp_32
                            gravity = Gravity.CENTER
                            maxLines = 1
                            ellipsize = TextUtils.TruncateAt.END
                        }
                        recordFragment.subtitleText = textView {
                            textColorResource = R.color.white
                            textSizeDimen = R.dimen.sp_18
                            maxLines = 1
                            ellipsize = TextUtils.TruncateAt.END
                        }
                    }.lparams {
                        width = matchParent
                        height = wrapContent
                        centerVertically()
                        below(recordFragment.backButton)
                    }
                }

                // The progress bar is pinned to the bottom of the media area, and its max is
                // maxDuration, so progress values share that unit.
                recordFragment.progressBar = horizontalProgressBar {
                    lparams {
                        width = matchParent
                        height = wrapContent
                        alignParentBottom()
                    }
                    progressDrawable = resources.getDrawable(R.drawable.progress_drawable)
                    max = recordFragment.maxDuration
                }
            }

            // Text area for elapsed time, total time and the scrolling script; it fills the room
            // between the media area and the bottom bar.
            relativeLayout {

                lparams {
                    width = matchParent
                    height = matchParent
                }

                // elapsedText starts at "00:00" in the top-left corner and is the anchor for the
                // script scroll view placed below it.
                recordFragment.elapsedText = textView("00:00") {
                    lparams {
                        width = wrapContent
                        height = wrapContent
                        alignParentTop()
                        alignParentLeft()
                    }
                    textColorResource = R.color.peach3
                    textSizeDimen = R.dimen.sp_18_sw360
                }

                // formatDuration is given maxDuration * 1000; for example, a maxDuration of 60 is
                // passed as 60000.
                recordFragment.totalText = textView(
                    recordFragment.durationFormat.formatDuration(recordFragment.maxDuration * 1000)
                ) {
                    lparams {
                        width = wrapContent
                        height = wrapContent
                        alignParentTop()
                        alignParentRight()
                    }
                    textColorResource = R.color.grey9
                    textSizeDimen = R.dimen.sp_18_sw360
                }

                // The script text sits inside a ScrollView, so long text scrolls within the area,
                // with a 32dp margin on every side.
                scrollView {
                    recordFragment.scrollText = textView {
                        gravity = Gravity.CENTER
                        textColorResource = R.color.peach3
                        textSizeDimen = R.dimen.sp_18_sw360
                    }
                }.lparams {
                    width = matchParent
                    height = matchParent
                    margin = dip(32)
                    below(recordFragment.elapsedText)
                }
            }.lparams {
                width = matchParent
                height = matchParent
                // above() takes the bottomBarId value before the bottom bar exists. This works
                // because RelativeLayout resolves ids at layout time, so the bottom bar must be
                // given exactly this id.
                above(recordFragment.bottomBarId)
                below(recordFragment.contentLayout)
            }

            // The bottom bar is 180dp high and pinned to the parent bottom; the text area fills
            // the space between it and the media area.
            recordFragment.bottomBar = relativeLayout {
                id = recordFragment.bottomBarId
                lparams {
                    width = matchParent
                    height = dip(180)
                    alignParentBottom()
                }

                // center RL
                val center = relativeLayout {
                    // The center square needs an id because the left and right containers are
                    // placed with leftOf(center) and rightOf(center).
                    id = View.generateViewId()

                    lparams {
                        width = dip(180)
                        height = dip(180)
                        centerHorizontally()
                    }

                    // The record button fills the 180dp square and starts with the start icon. The
                    // new UI sets it as a background drawable; the old UI sets it as an image
                    // resource. RecordStateIconObserver replaces the icon as the state changes.
                    recordFragment.recordButton = imageView {
                        lparams {
                            width = matchParent
                            height = matchParent
                        }
                        if (PbrApplication.isNewUi) {
                            background = ResourceManager.icon(IconNormalString.ICON_BOOK_RECORD_START)
                        } else {
                            imageResource = R.drawable.icon_book_record_start
                        }
                    }

                    // This label overlaps the bottom of the record button, and
                    // RecordStateIconObserver hides it outside the start state.
                    recordFragment.startRecordText = textView(getAppString(R.string.audio_record_button_start_record)) {
                        lparams {
                            width = wrapContent
                            height = wrapContent
                            centerHorizontally()
                            alignParentBottom()
                        }
                        textSizeDimen = R.dimen.sp_18
                    }

                    // The click listener is on the whole center square, not only on the image, so
                    // any tap inside the 180dp area toggles recording.
                    onClick {
                        recordFragment.startOrStopRecording()
                    }
                }

                // left RL
                relativeLayout {
                    id = View.generateViewId()

                    lparams {
                        width = wrapContent
                        height = matchParent
                        centerVertically()
                        leftOf(center)
                    }

                    recordFragment.startOverButton = textView(getAppString(R.string.audio_record_button_start_over)) {
                        lparams {
                            width = wrapContent
                            height = wrapContent
                            centerInParent()
                        }
                        textSizeDimen = R.dimen.sp_24
                        textColorResource = R.color.black3

                        onClick {
                            // Start-over acts only while recording, by calling stopRecording; any
                            // other tap is ignored.
                            if (recordFragment.isRecording) {
                                recordFragment.stopRecording()
                            }
                        }
                    }
                }

                // right RL
                relativeLayout {
                    id = View.generateViewId()

                    lparams {
                        width = wrapContent
                        height = matchParent
                        centerVertically()
                        rightOf(center)
                    }

                    recordFragment.nextButton = textView(getAppString(R.string.audio_record_button_next_page)) {
                        lparams {
                            width = wrapContent
                            height = wrapContent
                            centerInParent()
                        }
                        textSizeDimen = R.dimen.sp_24
                        textColorResource = R.color.black3
                        // The handler is given this TextView as its receiver; page advancing and
                        // the final upload are decided there.
                        onClick(RecordFragmentNextPageClick(recordFragment, this))
                    }
                }

                // separator line
                view {
                    lparams {
                        width = matchParent
                        height = dip(0.5f)
                        alignParentTop()
                    }
                    // The separator is a 0.5dp line across the top edge of the bottom bar.
                    backgroundColor = ResourceManager.color(AppColor.SEPARATE_LINE)
                }
            }
        }
    }
}
