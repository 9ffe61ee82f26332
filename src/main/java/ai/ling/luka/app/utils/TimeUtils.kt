/*
 * Small time helpers based on the system clock.
 */
package ai.ling.luka.app.utils

import java.text.SimpleDateFormat
import java.util.Locale

object TimeUtils {

    //距离1970.1.1 00:00:00所经过的秒数
    fun currentTimeSeconds(): Int {
        // Milliseconds are divided by 1000 before narrowing to Int, dropping the fraction.
        return (System.currentTimeMillis() / 1000).toInt()
    }


    /**
     * 判断给定时间是否已过
     * @param targetTime yyyy-MM-dd HH:mm:ss
     */
    fun isTargetTimePassed(targetTime: String): Boolean {
        // Parsed in the default locale and time zone, and text that cannot be parsed makes parse
        // throw ParseException; an equal time counts as passed.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val referTime = format.parse(targetTime)
        val currentTimeInMillis = System.currentTimeMillis()
        return currentTimeInMillis - referTime.time >= 0
    }
}
