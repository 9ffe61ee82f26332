/*
 * Shows the prepare hint screen and enables its ready button only after a three-second countdown.
 * In initViews it subscribes to a one-second interval on the main thread. Each tick rewrites the
 * button text with the seconds left. At tick 3 the count is dropped from the text, the button is
 * enabled and the subscription is disposed. onDestroyView also disposes it, so ticks stop once the
 * view is gone.
 */
package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.extension.getAppString
import android.widget.Button
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.internal.operators.observable.ObservableInterval
import java.util.concurrent.TimeUnit

class BookCapturePrepareHintFragment : BaseFragment() {
  internal lateinit var readyButton: Button
  private var countDownDisposable: Disposable? = null
  private val delaySeconds = 3L
  private val countDownObservable: ObservableInterval by lazy {
    ObservableInterval(0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
  }
  var uuid: String = ""

  init {
    viewGenerator = BookCapturePrepareHintFragmentGenerator(this)
  }

  override fun initViews() {
    super.initViews()
    // Counts down before the ready button is enabled
    countDownDisposable= countDownObservable.subscribe {
      if (it==delaySeconds){
        readyButton.text = buildHintText()
        readyButton.isEnabled = true
        countDownDisposable?.dispose()
      }else{
        // Ticks 0, 1 and 2 show (3S), (2S) and (1S).
        readyButton.text = buildHintText("(" + (delaySeconds - it) + "S)")
      }
    }
  }

  /**
   * The string resource's format slot takes the countdown suffix, which is empty once the button
   * is ready.
   */
  private fun buildHintText(countDown: String = ""): String =
    String.format(getAppString(R.string.book_capture_prepare_hint_button_text), countDown)

  override fun onDestroyView() {
    super.onDestroyView()
    countDownDisposable?.dispose()
  }
}
