/*
 * Draws one instant-message row along a vertical timeline: an optional top hint, a time label with
 * a node and short line segments, a content card that subclasses fill through createCardExtra, and
 * a resend button beside the card. The init block builds the whole view tree once, and it computes
 * every horizontal offset from the screen width so the line, node, label and card stay aligned. An
 * adapter calls bindTimeline with the full list and a position; that calls bindData and then picks
 * which timeline pieces show. bindData stores the message in entity, which the click and
 * long-press handlers read later, and it rebuilds the popup menu so menu positions match the
 * message type. Callers react through the four lambda properties.
 */
package ai.ling.luka.app.view.item.im

import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.base.BaseItemView
import ai.ling.luka.app.constant.TextSizes
import ai.ling.luka.app.db.entity.ImMsgEntity
import ai.ling.luka.app.extension.getStringFromContext
import ai.ling.luka.app.extension.gone
import ai.ling.luka.app.extension.show
import ai.ling.luka.app.extension.textView
import ai.ling.skel.utils.DisplayUtils

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import java.util.Arrays

import me.kareluo.ui.OptionMenu
import me.kareluo.ui.OptionMenuView
import me.kareluo.ui.PopupMenuView

import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.onLongClick
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColor
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDateTime

open class BaseImItem(ctx: Context) : BaseItemView<ImMsgEntity>(ctx) {

    /**
     * The message last passed to bindData. It is null until the first bind, and the long-press and
     * resend handlers do nothing while it is null.
     */
    private var entity: ImMsgEntity? = null
    /**
     * 60,000 ms. Neighbouring messages closer together than this share one visible time label.
     */
    private val timeGapMillis = 1000 * 60
    /**
     * Called from the base init block, before any subclass constructor body runs, so an override
     * must not depend on subclass properties. Returning null leaves an empty View in the card.
     */
    open fun createCardExtra(): View? {
        return null
    }

    /**
     * 根据在列表中的位置设置时间轴、顶部提示；与上一条间隔1分钟内不显示时间
     */
    fun bindTimeline(list: List<ImMsgEntity>?, index: Int) {
        // Index must also be non-negative. The size check only bounds it from above, and a list
        // shorter than index+1 leaves the row unchanged.
        if (list != null && list.size > index) {
            bindData(list[index])
            // The first row always shows its time label and the top hint and hides the line above
            // its node. If it is also the only row, it gets the tail line background.
            if (0 == index) {
                timePointTopLine.gone()
                if (index == list.size - 1) {
                    timeLine.backgroundResource = R.drawable.bg_time_line_tail
                } else {
                    timeLine.backgroundResource = R.drawable.bg_time_line
                }
                topHint.show()
                tvTopHint.text = context.getStringFromContext(R.string.im_hint_top_hint)
                tvTimeLabel.show()
            } else if (index == list.size - 1) {
                timePointTopLine.show()
                timeLine.backgroundResource = R.drawable.bg_time_line_tail
                topHint.gone()
                tvTopHint.text = ""
                // Example: timestamps 45,000 ms apart give 45,000 < 60,000, so the label is
                // hidden. At 60,000 ms apart or more it shows. abs makes the check work in either
                // list order.
                if (Math.abs(list[index].timestamp - list[index - 1].timestamp) < timeGapMillis) {
                    tvTimeLabel.gone()
                } else {
                    tvTimeLabel.show()
                }
            } else {
                // A middle row keeps the full line above and below its node and shows the label
                // only when there is at least a one-minute gap to the previous message.
                if (Math.abs(list[index].timestamp - list[index - 1].timestamp) < timeGapMillis) {
                    tvTimeLabel.gone()
                } else {
                    tvTimeLabel.show()
                }
                timePointTopLine.show()
                timeLine.backgroundResource = R.drawable.bg_time_line
                topHint.gone()
                tvTopHint.text = ""
            }
        }
    }

    override fun bindData(data: ImMsgEntity) {
        entity = data

        // Only the FAILURE status reveals the resend icon. Any other status hides it, so recycled
        // rows do not keep a stale icon.
        when (data.status) {
            ImMsgEntity.STATUS.FAILURE.status -> {
                ivReSendBtn.show()
            }
            else -> {
                ivReSendBtn.gone()
            }
        }

        tvTimeLabel.text = formatTime(entity?.timestamp)
        // Item order sets the positions seen by the long-press listener. For "emotion" it is
        // resend, delete. For any other type it is copy, resend, delete. A new menu replaces the
        // previous one on every bind.
        menu = if (data.type == "emotion") {
            PopupMenuView(context, R.layout.layout_menu_item_ios).apply {
                setMenuItems(Arrays.asList(OptionMenu("重发"), OptionMenu("删除")))
            }
        } else {
            PopupMenuView(context, R.layout.layout_menu_item_ios).apply {
                setMenuItems(Arrays.asList(OptionMenu("复制"), OptionMenu("重发"), OptionMenu("删除")))
            }
        }
    }

    /**
     * Invoked with the bound message when the resend icon is tapped. The defaults do nothing.
     */
    var onReSendBtnClick: (entity: ImMsgEntity) -> Unit = {}
    var onMenuCopyClick: (entity: ImMsgEntity) -> Unit = {}
    var onMenuReSendClick: (entity: ImMsgEntity) -> Unit = {}
    var onMenuDeleteClick: (entity: ImMsgEntity) -> Unit = {}

    /**
     * Hold views built in init. They are assigned there before any bind call can touch them.
     */
    private lateinit var tvTopHint: TextView
    private lateinit var topHint: RelativeLayout
    //时间上节点上方的竖线
    private lateinit var timePointTopLine: View
    private lateinit var tvTimeLabel: TextView
    private lateinit var timeLabelContainer: RelativeLayout
    private lateinit var timeLine: View
    private lateinit var rlContentCard: RelativeLayout
    private lateinit var ivReSendBtn: ImageView
    /**
     * Long-press popup. init sets an empty horizontal one, and bindData replaces it with one that
     * has type-specific items.
     */
    private var menu: PopupMenuView? = null

    init {
        // Example at 1080 px wide and 3 px per dip: dateLeftMargin 108, timeLineLeftMargin
        // (108−3)/2 = 52, timePointLeftMargin 52−9 = 43, cardLeftMargin 108−18 = 90. This puts the
        // 7-dip node over the 1-dip line and lets the card start just left of the label column.
        val screenWidth = DisplayUtils.getScreenWidth(ctx)
        val dateLeftMargin = screenWidth / 10
        val timeLineLeftMargin = (dateLeftMargin - context.dip(1)) / 2
        val timePointLeftMargin = timeLineLeftMargin - context.dip(3)
        val cardLeftMargin = dateLeftMargin - context.dip(6)
        verticalLayout {
            lparams {
                width = matchParent
                height = wrapContent
            }

            // 顶部提示
            topHint = relativeLayout {
                lparams {
                    width = screenWidth
                    height = wrapContent
                    topMargin = context.dip(26)
                    bottomMargin = context.dip(12)
                }

                relativeLayout {
                    lparams {
                        width = wrapContent
                        height = wrapContent
                        centerInParent()
                    }

                    backgroundResource = R.drawable.bg_d8_r

                    tvTopHint = textView {
                        lparams {
                            leftMargin = context.dip(16)
                            rightMargin = context.dip(16)
                            topMargin = context.dip(9)
                            bottomMargin = context.dip(9)
                        }
                        textSize = TextSizes.smallTextSize
                        textColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
                        includeFontPadding = false
                    }
                }
                // Hidden by default. Only bindTimeline at index 0 makes it visible.
                this.gone()
            }

            // 时间标识符的容器
            timeLabelContainer = relativeLayout {
                lparams {
                    width = matchParent
                    height = wrapContent
                }
                //时间上节点上方的竖线
                timePointTopLine = view {
                    lparams {
                        width = context.dip(1)
                        height = context.dip(14)
                        alignParentTop()
                        alignParentLeft()
                        leftMargin = timeLineLeftMargin
                    }
                    backgroundColor = ResourceManager.color(AppColor.MAIN_CONTENT_GRAY)
                }

                //时间下节点下方的竖线
                view {
                    lparams {
                        width = context.dip(1)
                        height = context.dip(14)
                        alignParentBottom()
                        alignParentLeft()
                        leftMargin = timeLineLeftMargin
                    }
                    backgroundColor = ResourceManager.color(AppColor.MAIN_CONTENT_GRAY)
                }

                // The timeline node, shifted 3 dip left of the line so its centre sits over the
                // line.
                view {
                    lparams {
                        width = context.dip(7)
                        height = context.dip(7)
                        centerVertically()
                        alignParentLeft()
                        leftMargin = timePointLeftMargin
                    }
                    backgroundResource = R.drawable.bg_im_item_time_point
                }

                tvTimeLabel = textView {
                    lparams {
                        centerVertically()
                        alignParentLeft()
                        leftMargin = dateLeftMargin
                        topMargin = context.dip(8)
                        bottomMargin = context.dip(8)
                    }
                    textSize = TextSizes.xSmallTextSize
                    textColor = ResourceManager.color(AppColor.MAIN_CONTENT_GRAY)
                    includeFontPadding = false
                }
            }

            relativeLayout {
                lparams {
                    width = matchParent
                    height = wrapContent
                }

                recyclerView {

                }

                // Stretches to the card row's height, so the timeline runs the full length of each
                // message. bindTimeline swaps its background between the normal and tail
                // drawables.
                timeLine = view {
                    lparams {
                        width = context.dip(1)
                        height = matchParent
                        alignParentLeft()
                        leftMargin = timeLineLeftMargin
                    }
                    backgroundResource = R.drawable.bg_time_line
                }

                rlContentCard = relativeLayout {
                    lparams {
                        width = wrapContent
                        height = wrapContent
                        alignParentLeft()
                        alignParentTop()
                        bottomMargin = context.dip(2)
                        leftMargin = cardLeftMargin
                    }
                    // A generated id is required because the resend icon's RIGHT_OF rule refers to
                    // this card by id.
                    id = View.generateViewId()
                    backgroundResource = R.drawable.bg_im_card

                    //仅供子类追加布局，null时添加一个空白View
                    addView(createCardExtra() ?: View(context))

                    // The listener is set on every long press, so it uses the menu and entity that
                    // are current at that moment. Returning true consumes the press, and returning
                    // false when nothing is bound lets it pass on.
                    onLongClick {
                        if (null != entity) {
                            // For types other than "emotion", positions 0, 1 and 2 are copy, resend
                            // and delete. For "emotion", 0 and 1 are resend and delete. Positions 0 and 1 return
                            // true, and the rest return false.
                            menu?.setOnMenuClickListener(OptionMenuView.OnOptionMenuClickListener { position, _ ->
                                when (position) {
                                    0 -> {
                                        if (entity!!.type != "emotion") {
                                            onMenuCopyClick(entity!!)
                                        } else {
                                            onMenuReSendClick(entity!!)
                                        }
                                        menu?.dismiss()
                                        true
                                    }
                                    1 -> {
                                        if (entity!!.type != "emotion") {
                                            onMenuReSendClick(entity!!)
                                        } else {
                                            onMenuDeleteClick(entity!!)
                                        }
                                        menu?.dismiss()
                                        true
                                    }
                                    2 -> {
                                        if (entity!!.type != "emotion") {
                                            onMenuDeleteClick(entity!!)
                                            menu?.dismiss()
                                        }
                                        menu?.dismiss()
                                        false
                                    }
                                    else -> {
                                        menu?.dismiss()
                                        false
                                    }
                                }
                            })
                            // Anchors the popup to the card rather than to the whole row.
                            menu?.show(rlContentCard)
                            true
                        } else {
                            false
                        }
                    }
                }

                // Built by hand so its RelativeLayout params can carry the RIGHT_OF rule tied to
                // the card's generated id.
                ivReSendBtn = ImageView(context)
                with(ivReSendBtn) {
                    layoutParams = RelativeLayout.LayoutParams(
                            context.dip(30),
                            context.dip(30)
                    ).apply {
                        addRule(RelativeLayout.RIGHT_OF, rlContentCard.id)
                        // A negative margin pulls the 30-dip icon 6 dip over the card's right
                        // edge. Bottom alignment keeps it level with the card's bottom.
                        leftMargin = context.dip(-6)
                        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        bottomMargin = context.dip(2)
                    }

                    backgroundResource = R.drawable.im_send_failed

                    this.gone()
                    // Uses entity at tap time, so it always resends the message bound to the row.
                    onClick {
                        entity?.also {
                            onReSendBtnClick(it)
                        }
                    }
                }
                addView(ivReSendBtn)
            }

            //长按菜单
            if (null == menu) {
                // Gives the view a menu before the first bind. Orientation 0 is passed through to
                // the popup library.
                menu = PopupMenuView(context, R.layout.layout_menu_item_ios).apply {
                    setOrientation(0)
                }
            }
        }
    }

    /**
     * Returns "" for a null timestamp. Otherwise it builds a zero-padded date and time using the
     * localized year, month and day suffixes.
     */
    private fun formatTime(timestamp: Long?): String {
        if (null == timestamp) {
            return ""
        }
        // Both values use the default zone, so year and day-of-year compare in the same local
        // calendar.
        val now = LocalDateTime.now(DateTimeZone.getDefault())
        val dt = DateTime(timestamp).withZone(DateTimeZone.getDefault()).toLocalDateTime()
        val y = dt.year
        val year = "$y${context.getStringFromContext(R.string.global_common_year)}"
        val month = "${padTwoDigits(dt.monthOfYear.toString())}${context.getStringFromContext(R.string.global_common_month)}"
        val day = "${padTwoDigits(dt.dayOfMonth.toString())}${context.getStringFromContext(R.string.global_common_day)}"
        val date = "$year$month$day"
        val time = "${padTwoDigits(dt.hourOfDay.toString())}:${padTwoDigits(dt.minuteOfHour.toString())}"
        // Example with now.dayOfYear 100 in the same year: 98 gives the full date and time, 99
        // gives yesterday plus time, 100 gives today plus time. A message from Dec 31 viewed on
        // Jan 1 has an earlier year, so it gets the full date.
        val ret = when {
            dt.year < now.year -> {
                "$date $time"
            }
            dt.dayOfYear < now.dayOfYear - 1 -> {
                "$date $time"
            }
            dt.dayOfYear == now.dayOfYear - 1 -> {
                "${context.getStringFromContext(R.string.global_common_yesterday)} $time"
            }
            else -> {
                "${context.getStringFromContext(R.string.global_common_today)} $time"
            }
        }
        return ret
    }

    /**
     * Pads numeric strings to two digits: "7" becomes "07", "12" stays "12", and a blank string
     * becomes "00".
     */
    private fun padTwoDigits(str: String): String {
        return when {
            str.isBlank() -> "00"
            str.length < 2 -> "0$str"
            else -> str
        }
    }
}
