/*
 * Shows a centered image above a hint text, acting as a list item whose bound string becomes the
 * message. bindData and showHint both put the string in the text view, and the two image
 * properties push each new value straight into the image view. The starting image depends on
 * PbrApplication.fetchPopups(): the network error icon when it returns true, otherwise the empty
 * shelf drawable.
 */
package ai.ling.luka.app.view.item

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.IconNormalString
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.base.BaseItemView
import ai.ling.luka.app.base.BaseListFragment.ErrorHintable
import ai.ling.luka.app.constant.Colors
import ai.ling.luka.app.constant.TextSizes
import ai.ling.luka.app.extension.textView as appTextView
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.verticalLayout

class EmptyView(ctx: Context):
  BaseItemView<String>(ctx),
  ErrorHintable {

  private lateinit var imageView: ImageView

  private lateinit var hintTextView: TextView

  /**
   * Setting this replaces the shown image; the setter uses imageView, so it must not run before
   * init has created that view.
   */
  var imageRes = -1
    set(imageRes) {
      field = imageRes
      imageView.imageResource = this.imageRes
    }

  /**
   * The initializer writes only the backing field and leaves imageView alone, so the image shown
   * at start is chosen in init and may not match this value.
   */
  var imageDrawable: Drawable? = ResourceManager.icon(IconNormalString.NET_WORK_ERROR)
    set(imageDrawable) {
      field = imageDrawable
      imageView.setImageDrawable(this.imageDrawable)
    }

  init {
    relativeLayout {
      lparams {
        width = matchParent
        height = matchParent
      }
      verticalLayout {
        imageView = imageView {
          scaleType = ImageView.ScaleType.CENTER_INSIDE
          if (PbrApplication.fetchPopups()) {
            setImageDrawable(ResourceManager.icon(IconNormalString.NET_WORK_ERROR))
          } else {
            imageResource = R.drawable.empty_shelf
          }
        }
        hintTextView = appTextView {
          lparams {
            gravity = Gravity.CENTER_HORIZONTAL
            horizontalPadding = dip(25)
            width = matchParent
            topMargin = dip(30)
          }
          setLineSpacing(0f, 1.5f)
          setTextColor(Colors.parseColor("#6b6b6b"))
          textSize = TextSizes.mediumTextSize
        }
      }.lparams {
        addRule(RelativeLayout.CENTER_IN_PARENT)
      }
    }
  }

  override fun bindData(data: String) {
    showHint(data)
  }

  override fun showHint(errorMsg: String) {
    hintTextView.text = errorMsg
  }

  override fun contentRect(): Rect {
    return Rect(0, 0, 0, 0)
  }

}
