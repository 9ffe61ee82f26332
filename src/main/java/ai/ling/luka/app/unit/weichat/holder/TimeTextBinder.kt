/*
 * Turns a timestamp divider into display text in the device's default time zone. Recent times get
 * a "today" or "yesterday" label plus hour and minute; older ones get a full year-month-day date.
 * padTwoDigits zero-pads the date and time fields. The row's root view must itself be a TextView,
 * because bind writes the text straight into it.
 */
package ai.ling.luka.app.unit.weichat.holder

import ai.ling.luka.app.R
import ai.ling.luka.app.extension.getAppString
import ai.ling.luka.app.unit.weichat.model.TimeText
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import me.drakeet.multitype.ItemViewBinder
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDateTime

class TimeTextBinder: ItemViewBinder<TimeText, TimeTextBinder.TimeTextViewHolder>() {

  class TimeTextViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
  }

  override fun onBindViewHolder(holder: TimeTextViewHolder, item: TimeText) {
    bind(holder, item)
  }

  override fun onBindViewHolder(holder: TimeTextViewHolder, item: TimeText, payloads: List<Any>) {
    bind(holder, item, payloads)
  }

  override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TimeTextViewHolder {
    return createViewHolder(inflater, parent)
  }

  /**
   * For example, "7" becomes "07", a blank string becomes "00", and "12" is returned unchanged.
   */
  private fun padTwoDigits(s: String): String {
    return if (s.isBlank()) {
      "00"
    } else if (s.length < 2) {
      "0$s"
    } else {
      s
    }
  }

  /**
   * The timestamp is epoch milliseconds as read by Joda DateTime; null shows an empty divider.
   */
  private fun formatTimestamp(timestamp: Long?): String {
    if (timestamp == null) {
      return ""
    }

    val now = LocalDateTime.now(DateTimeZone.getDefault())
    val dt = DateTime(timestamp).withZone(DateTimeZone.getDefault()).toLocalDateTime()
    // Each number is followed by a localized year, month or day suffix; only month and day are
    // padded, so month 3 and day 9 appear as "03" and "09".
    val ymd = dt.year.toString().plus(getAppString(R.string.global_common_year)) +
        padTwoDigits(dt.monthOfYear.toString()).plus(getAppString(R.string.global_common_month)) +
        padTwoDigits(dt.dayOfMonth.toString()).plus(getAppString(R.string.global_common_day))
    // For example, hour 9 and minute 5 become "09:05".
    val hm = "${padTwoDigits(dt.hourOfDay.toString())}:${padTwoDigits(dt.minuteOfHour.toString())}"

    // Branches are checked in order. For example, if today is day 100 of the year, day 98 shows
    // the full date, day 99 shows yesterday plus the time, and day 100 shows today plus the time.
    // Any time not caught by the first three branches also falls to the today label.
    return when {
      dt.year < now.year -> { // 不同年
        "$ymd $hm"
      }
      dt.dayOfYear < now.dayOfYear - 1 -> { // 不同日
        "$ymd $hm"
      }
      dt.dayOfYear == now.dayOfYear - 1 -> { // 昨天
        "${getAppString(R.string.global_common_yesterday)} $hm"
      }
      else -> { // 今天
        "${getAppString(R.string.global_common_today)} $hm"
      }
    }
  }

  protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): TimeTextViewHolder {
    val root = inflater.inflate(R.layout.item_time_text, parent, false)
    return TimeTextViewHolder(root)
  }

  protected fun bind(holder: TimeTextViewHolder, item: TimeText, payloads: List<Any>) {
    // Hands the payload overload to the base ItemViewBinder implementation.
    super.onBindViewHolder(holder, item, payloads)
  }

  /**
   * The cast needs item_time_text's root view to be a TextView.
   */
  protected fun bind(holder: TimeTextViewHolder, timeText: TimeText) {
    (holder.itemView as TextView).text = formatTimestamp(timeText.timestamp)
  }
}
