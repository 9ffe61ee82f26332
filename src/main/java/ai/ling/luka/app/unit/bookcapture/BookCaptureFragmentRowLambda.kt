package ai.ling.luka.app.unit.bookcapture

import android.widget.RelativeLayout
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.dip

// Places the row between the view above it and the view below it
class BookCaptureFragmentRowLambda(private val view: PictureListFragment.TakePictureView, private val layout: _RelativeLayout, private val generator: BookCaptureFragmentGenerator) : (RelativeLayout.LayoutParams) -> Unit {
override fun invoke(params: RelativeLayout.LayoutParams) {
  params.addRule(RelativeLayout.BELOW, generator.fragment.getAboveViewId())
  params.addRule(RelativeLayout.ABOVE, generator.fragment.getBelowViewId())
  // dip() converts 60 density-independent pixels to pixels for this screen, e.g. 120px at density
  // 2.
  params.height = view.context.dip(60)
}
}
