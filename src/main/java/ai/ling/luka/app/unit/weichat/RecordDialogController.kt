/*
 * Drives a non-cancellable recording dialog whose time label, center image and hint text switch
 * among recording, release-to-cancel and too-short states. The dialog and its three views are
 * created together on first access, so showDialog must run before any other state method or before
 * elapsedSeconds is read. A per-second timer lives in the time label's view tags: one tag holds
 * the self-rescheduling task and the other holds the elapsed count. Stopping the timer clears the
 * task and resets the count to zero.
 */
package ai.ling.luka.app.unit.weichat

import ai.ling.luka.app.R
import android.app.Dialog
import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.widget.TextView

class RecordDialogController(
  val context: Context
) {
  private val dialogLazy = lazy {
    val d = Dialog(context, R.style.voice_dialog)
    d.setContentView(R.layout.dialog_record)
    d.setCanceledOnTouchOutside(false)
    d.setCancelable(false)

    timeText = d.findViewById(R.id.time_text) as AppCompatTextView
    centerImg = d.findViewById(R.id.dialog_center_img) as AppCompatImageView
    bottomText = d.findViewById(R.id.bottom_text) as AppCompatTextView

    d
  }
  private val dialog by dialogLazy
  // View tag key holding the running timer task
  private val runnableKeyLazy = lazy {
    0x10000000
  }
  private val RUNABLE_KEY by runnableKeyLazy
  // View tag key holding the elapsed seconds
  private val runnableSecondLazy = lazy {
    0x20000000
  }
  private val RUNABLE_SECOND by runnableSecondLazy
  private lateinit var timeText: AppCompatTextView
  private lateinit var centerImg: AppCompatImageView
  private lateinit var bottomText: AppCompatTextView

  val elapsedSeconds: Int
    get() = timeText.readSeconds()

  fun showDialog() {
    dialog.show()
    timeText.text = "0:00"
    showRecordingState()
  }

  fun showRecordingState() {
    timeText.visibility = View.VISIBLE
    // The timer starts only when no task is tagged, so returning here from the release-to-cancel
    // state keeps the count running instead of restarting it.
    if (!timeText.isTimerRunning) {
      timeText.startTimer {
        // For example, 65 seconds gives min 1 and sec 5, shown as 1:05.
        val sec = it % 60
        val min = it / 60
        "$min:${if (sec < 10) "0$sec" else sec.toString()}"
      }
    }
    centerImg.setImageResource(R.mipmap.chat_recording)
    bottomText.text = "上滑取消发送"
  }

  fun showReleaseToCancel() {
    timeText.visibility = View.INVISIBLE
    centerImg.setImageResource(R.mipmap.chat_loosen)
    bottomText.text = "松开取消发送"
  }

  fun showTooShort() {
    timeText.visibility = View.INVISIBLE
    timeText.stopTimer()
    centerImg.setImageResource(R.mipmap.chat_error)
    bottomText.text = "按键时间太短"
  }

  fun dismiss() {
    timeText.stopTimer()
    dialog.dismiss()
  }

  fun dismissDelayed(seconds: Int = 1) {
    // The default of 1 posts dismiss after 1000 ms on the dialog's decor view.
    dialog.window.decorView.postDelayed({
      dismiss()
    }, seconds * 1000L)
  }

  fun TextView.startTimer(secondCallback: (second: Int) -> String) {
    text = secondCallback(0)
    setTag(RUNABLE_SECOND, 0)
    val task = object : Runnable {
      private var seconds = 0
      override fun run() {
        seconds++
        setTag(RUNABLE_SECOND, seconds)
        text = secondCallback(seconds)
        // Each run reposts itself, so ticks continue until stopTimer removes this task.
        postDelayed(this, 1000)
      }
    }
    setTag(RUNABLE_KEY, task)
    postDelayed(task, 1000)
  }

  fun TextView.stopTimer() {
    if (isTimerRunning) {
      val item = getTag(RUNABLE_KEY) as Runnable
      removeCallbacks(item)
      setTag(RUNABLE_KEY, null)
      setTag(RUNABLE_SECOND, 0)
    }
  }

  val TextView.isTimerRunning: Boolean
    get() = getTag(RUNABLE_KEY) != null

  /**
   * This reads 0 after stopTimer, so elapsedSeconds must be read before dismiss or showTooShort.
   */
  fun TextView.readSeconds(): Int =
    getTag(RUNABLE_SECOND) as Int
}
