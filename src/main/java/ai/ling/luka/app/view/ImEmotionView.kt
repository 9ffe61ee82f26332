/*
 * Shows a paged grid of selectable emotion stickers, eight per page in four columns by two rows,
 * with a dot indicator under the pager. setData drives the whole rebuild: loadEmotions refills
 * itemList from one of two fixed sets, and buildPads turns that list into one prebuilt
 * LinearLayout per page in padList. EmotionPagerAdapter then hands those prebuilt views to the
 * ViewPager. The indicator is recreated and rebound after each rebuild, so its dots follow the new
 * page count. Tapping a sticker passes its GuideMessage to onEmotionClick.
 */
package ai.ling.luka.app.view

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.constant.TextSizes
import ai.ling.luka.app.extension.getStringFromContext
import ai.ling.luka.app.extension.tf
import ai.ling.skel.view.circleindicator.widget.CircleIndicator
import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

class ImEmotionView(val ctx: Context): RelativeLayout(ctx) {

    lateinit var circleIndicator: CircleIndicator

    /**
     * Refilled from scratch by loadEmotions; its order is the order in which the stickers appear
     * across the pages.
     */
    var itemList: MutableList<GuideMessage> = mutableListOf()

    /**
     * Holds one prebuilt page view per page, and the adapter indexes straight into it, so it has
     * to be rebuilt whenever itemList changes.
     */
    var padList: MutableList<LinearLayout> = mutableListOf()

    /**
     * Cells per row; with LINE rows, each page holds COLUMN * LINE = 8 stickers.
     */
    val COLUMN = 4
    val LINE = 2

    lateinit var viewPager: ViewPager
    lateinit var indicatorContainer: RelativeLayout

    /**
     * Every cell reads this at click time, so assigning a new handler later also applies to cells
     * already built. The default ignores clicks.
     */
    var onEmotionClick: (GuideMessage) -> Unit = {}

    init {
        layoutParams = LinearLayout.LayoutParams(matchParent, ctx.dip(250))

        viewPager = ViewPager(ctx).apply {
            layoutParams = RelativeLayout.LayoutParams(matchParent, wrapContent).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        }
        gravity = Gravity.CENTER
        addView(viewPager)

        indicatorContainer = RelativeLayout(context).apply {
            layoutParams = RelativeLayout.LayoutParams(matchParent, dip(26)).apply {
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                addRule(RelativeLayout.CENTER_HORIZONTAL)
            }
        }
        addView(indicatorContainer)

        // The adapter must be set before setData, which calls notifyDataSetChanged on it and binds
        // the indicator to this pager.
        viewPager.adapter = EmotionPagerAdapter()
        setData()
    }

    fun setData(){
        loadEmotions()
        padList.clear()
        buildPads()
        // Because getItemPosition returns POSITION_NONE, this makes the pager drop its current
        // pages and instantiate the rebuilt pads.
        viewPager.adapter.notifyDataSetChanged()
        circleIndicator = createIndicator(context).apply {
            layoutParams = RelativeLayout.LayoutParams(wrapContent, wrapContent).apply {
                addRule(RelativeLayout.CENTER_HORIZONTAL)
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
        }
        circleIndicator.setViewPager(viewPager)
        // Clearing first keeps only the new indicator, so repeated setData calls do not stack
        // indicators.
        indicatorContainer.removeAllViews()
        indicatorContainer.addView(circleIndicator)
    }

    private fun createIndicator(context: Context) = CircleIndicator(context).apply {
        circleIndicator = this
        setIndicatorBackground(ResourceManager.color(AppColor.MAIN_CONTENT_GRAY))
        setIndicatorRadius(6f)
        setIndicatorMode(CircleIndicator.Mode.SOLO)
        setIndicatorLayoutGravity(CircleIndicator.Gravity.CENTER)
        setIndicatorMargin(6f)
        setIndicatorSelectedBackground(ResourceManager.color(AppColor.MAIN_THEME))
    }

    private fun loadEmotions() {
        itemList.clear()
        // The first branch takes its icons by index from the change_emotion styled attributes and
        // gives no animation path. The other branch uses fixed drawables, each paired with a
        // lottie asset path.
        if (PbrApplication.isMachiEnabled()) {
            // getResourceId returns 0 for any attribute the current theme does not define. The
            // array is recycled once all eight ids are read.
            val typedArray = context.obtainStyledAttributes(R.styleable.change_emotion)
            itemList.add(GuideMessage("im_get_up", R.string.emotion_imsend_get_up, R.string.emotion_label_imsend_get_up, typedArray.getResourceId(3, 0), ""))
            itemList.add(GuideMessage("im_brush", R.string.emotion_brush, R.string.emotion_label_brush, typedArray.getResourceId(0, 0), ""))
            itemList.add(GuideMessage("im_eat", R.string.emotion_imsend_eat, R.string.emotion_label_imsend_eat, typedArray.getResourceId(2, 0), ""))
            itemList.add(GuideMessage("im_sleep", R.string.emotion_imsend_sleep_machi, R.string.emotion_label_imsend_sleep, typedArray.getResourceId(6, 0), ""))
            itemList.add(GuideMessage("im_read", R.string.emotion_imsend_read_machi, R.string.emotion_label_imsend_read, typedArray.getResourceId(5, 0), ""))
            itemList.add(GuideMessage("like", R.string.emotion_like_machi, R.string.emotion_label_like, typedArray.getResourceId(4, 0), ""))
            itemList.add(GuideMessage("sneeze", R.string.emotion_imsend_sneeze_machi, R.string.emotion_label_imsend_sneeze, typedArray.getResourceId(7, 0), ""))
            itemList.add(GuideMessage("im_dizzy", R.string.emotion_imsend_dizzy_machi, R.string.emotion_label_imsend_dizzy, typedArray.getResourceId(1, 0), ""))
            typedArray.recycle()
        } else {
            // There are sixteen entries here, which fill exactly two pages.
            itemList.add(GuideMessage("im_stop_play_mobilephone", R.string.emotion_imsend_stop_play_mobilephone, R.string.emotion_label_imsend_stop_play_mobilephone, R.drawable.im_bg_33, "lottie/im_bg_33.json"))
            itemList.add(GuideMessage("im_stop_watching_tv", R.string.emotion_imsend_stop_watching_tv, R.string.emotion_label_imsend_stop_watching_tv, R.drawable.im_bg_21, "lottie/im_bg_21.json"))
            itemList.add(GuideMessage("im_eat", R.string.emotion_imsend_eat, R.string.emotion_label_imsend_eat, R.drawable.im_bg_8, "lottie/im_bg_8.json"))
            itemList.add(GuideMessage("im_sleep", R.string.emotion_imsend_sleep, R.string.emotion_label_imsend_sleep, R.drawable.im_bg_17, "lottie/im_bg_17.json"))
            itemList.add(GuideMessage("im_dont_angry", R.string.emotion_imsend_dont_angry, R.string.emotion_label_imsend_dont_angry, R.drawable.im_bg_9, "lottie/im_bg_9.json"))
            itemList.add(GuideMessage("im_get_up", R.string.emotion_imsend_get_up, R.string.emotion_label_imsend_get_up, R.drawable.im_bg_40, "lottie/im_bg_40.json"))
            itemList.add(GuideMessage("im_brush", R.string.emotion_brush, R.string.emotion_label_brush, R.drawable.im_bg_8, "lottie/im_bg_8.json"))
            itemList.add(GuideMessage("im_read", R.string.emotion_imsend_read, R.string.emotion_label_imsend_read, R.drawable.im_bg_9, "lottie/im_bg_9.json"))
            itemList.add(GuideMessage("im_catch_attention", R.string.emotion_imsend_catch_attention, R.string.emotion_label_imsend_catch_attention, R.drawable.im_bg_17, "lottie/im_bg_17.json"))
            itemList.add(GuideMessage("praise", R.string.emotion_praise, R.string.emotion_label_praise, R.drawable.im_bg_8, "lottie/im_bg_8.json"))
            itemList.add(GuideMessage("like", R.string.emotion_like, R.string.emotion_label_like, R.drawable.im_bg_9, "lottie/im_bg_9.json"))
            itemList.add(GuideMessage("interesting", R.string.emotion_interesting, R.string.emotion_label_interesting, R.drawable.im_bg_8, "lottie/im_bg_8.json"))
            itemList.add(GuideMessage("admire", R.string.emotion_admire, R.string.emotion_label_admire, R.drawable.im_bg_9, "lottie/im_bg_9.json"))
            itemList.add(GuideMessage("im_dizzy", R.string.emotion_imsend_dizzy, R.string.emotion_label_imsend_dizzy, R.drawable.im_bg_35, "lottie/im_bg_35.json"))
            itemList.add(GuideMessage("sneeze", R.string.emotion_imsend_sneeze, R.string.emotion_label_imsend_sneeze, R.drawable.im_bg_12, "lottie/im_bg_12.json"))
            itemList.add(GuideMessage("accost", R.string.emotion_accost, R.string.emotion_label_accost, R.drawable.im_bg_33, "lottie/im_bg_33.json"))
        }
    }

    private fun buildPads() {
        // Computes the last page index, so the page count is the item count divided by 8, rounded
        // up. For example, 16 items give 2, minus 1 for the exact fit, so pages 0..1. Ten items
        // give 1 with no decrement, so pages 0..1 hold 8 and 2 stickers. Eight items give page 0
        // only, and an empty list gives -1 and no pages.
        var each_column = itemList.size / (COLUMN * LINE)
        if (itemList.size % (COLUMN * LINE) == 0) {
            each_column -- // Handle situation when we need exactly the same count each padList
        }
        // Shared across all pages and rows, so filling continues where the previous row stopped.
        var itemIndex = 0
        for (index_each_column in 0..each_column) { // pages
            padList.add(LinearLayout(ctx).apply {
                setGravity(Gravity.CENTER)
                backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
                orientation = LinearLayout.VERTICAL
                weightSum = LINE.toFloat()
                // Both rows are always created, so a last page with four or fewer stickers still
                // keeps an empty second row and the same height.
                for (index_line in 0 until LINE) { //line
                    LinearLayout(ctx).apply {
                        layoutParams = LinearLayout.LayoutParams(matchParent, dip(80)).apply {
                            // Only rows after the first get the 20dp gap above them.
                            if (index_line != 0) {
                                topMargin = dip(20)
                            }
                        }
                        gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                        orientation = LinearLayout.HORIZONTAL
                        weightSum = COLUMN.toFloat()
                        for (index_each_line in 0 until COLUMN) { // column
                            // Stops adding cells once the list is exhausted; the last row simply
                            // has fewer cells, and those stay left-aligned.
                            if (itemIndex in 0..itemList.size - 1) {
                                val entity = itemList[itemIndex]
                                addView(createEmotionView(entity))
                                itemIndex++
                            }
                        }
                    }.also {
                        addView(it)
                    }
                }
            }
            )
        }
    }

    private fun createEmotionView(entity: GuideMessage): View {
        return LinearLayout(ctx).apply {
            // Zero width with weight 1, against the row's weightSum of COLUMN, gives each cell a
            // quarter of the row even when the row has fewer than four cells.
            layoutParams = LinearLayout.LayoutParams(context.dip(0), ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                weight = 1f
            }
            gravity = Gravity.CENTER_HORIZONTAL
            orientation = LinearLayout.VERTICAL

            ImageView(ctx).apply {
                layoutParams = LinearLayout.LayoutParams(dip(50), dip(54))
                setBackgroundResource(entity.iconRes)
                addView(this)
            }
            TextView(ctx).apply {
                // text label
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    this.topMargin = context.dip(7)
                }
                textSize = TextSizes.xSmallTextSize
                textColor = ResourceManager.color(AppColor.MAIN_CONTENT_GRAY)
                text = context.getStringFromContext(entity.lableTextRes)
                typeface = tf
                addView(this)
            }
            // Captures this cell's entity; the handler itself is looked up only when the cell is
            // tapped.
            onClick {
                onEmotionClick.invoke(entity)
            }
        }
    }

    inner class EmotionPagerAdapter:PagerAdapter(){

        override fun getCount() = padList.size

        /**
         * Pages are not created here but taken from padList, and the page view itself serves as
         * the key returned to the pager.
         */
        override fun instantiateItem(group: ViewGroup?, position: Int): Any {
            group?.addView(padList[position])
            return padList[position]
        }

        /**
         * Only detaches the view; the pad stays in padList and is added again when that page comes
         * back into range.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        /**
         * Treating every page as changed lets notifyDataSetChanged replace all pages after setData
         * rebuilds padList.
         */
        override fun getItemPosition(obj: Any) = PagerAdapter.POSITION_NONE

        /**
         * Identity comparison works because instantiateItem returns the page view as its key.
         */
        override fun isViewFromObject(view: View, obj: Any) = (view == obj)

    }

}
