/*
 * Builds a grid of radio buttons, one per category and three to a row, and records in curId the id
 * of the category last clicked. setCategories copies list, drops earlier rows and buttons, and
 * rebuilds everything, so it runs once from init and must be called again after list changes. Each
 * button sits in its own equal-width cell, and the first starts checked.
 */
package ai.ling.luka.app.view.item

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.DrawableFactory
import ai.ling.luka.app.ResourceManager.IconNormalString
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.constant.Colors
import ai.ling.luka.app.repo.entity.Category
import ai.ling.skel.view.FreeLayoutRadioGroup
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class FeedbackRadioGroup(context: Context, var list: List<Category>): FreeLayoutRadioGroup(context) {
  private val columnCount = 3

  private val radioButtons = ArrayList<RadioButton>()
  private val categories = ArrayList<Category>()

  private var container: LinearLayout

  /**
   * list must hold at least one item, since list[0] throws on an empty list here and in
   * setCategories.
   */
  var curId: String? = list[0].id

  init {
    container = verticalLayout {
      lparams {
        width = matchParent
      }
    }
    setCategories()
  }

  // Lays the radio buttons out in rows of three
  fun setCategories() {
    curId = list[0].id
    container.removeAllViews()
    radioButtons.clear()
    categories.clear()
    categories.addAll(list)

    val categoryCount = categories.size
    var curLayout: LinearLayout? = null

    // The column index picks the step: 0 opens a row, 1 appends, 2 appends and commits. With 5
    // categories the rows are [0,1,2] and then [3,4].
    for (i in 0 until categoryCount) {
      when (i % columnCount) {
        0 -> {
          curLayout = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
            weightSum = columnCount.toFloat()
            addView(genRadio(i))
          }
        }
        1 -> {
          curLayout?.addView(genRadio(i))
        }
        2 -> {
          curLayout?.addView(genRadio(i))
          container.addView(curLayout)
          curLayout = null
        }
      }
    }
    // A row of one or two buttons is never committed inside the loop, so it is added here.
    if (curLayout != null) {
      container.addView(curLayout)
    }
  }

  private fun genRadio(i: Int): ViewGroup {
    val current = RadioButton(context).apply {
      id = generateViewId()
      text = categories[i].name
      setTextColor(Colors.withAlpha(ResourceManager.color(AppColor.MAIN_CONTENT), 0.8f))

      if (PbrApplication.fetchPopups()) {
        val drawable =
          ResourceManager.icon(IconNormalString.RADIO_CHECK)!!

        val states = intArrayOf(android.R.attr.state_checked)

        val drawableUnchecked =
          ResourceManager.icon(IconNormalString.RADIO_UNCHECK)!!

        buttonDrawable = DrawableFactory.createStateDrawable(
          drawable,
          states,
          drawableUnchecked
        )
      }

      typeface = ai.ling.luka.app.extension.tf

      gravity = Gravity.CENTER

      layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
        leftMargin = dip(10)
      }
      if (i == 0) {
        isChecked = true
      }

      // Stores the id of this button's own category, captured through i; curId starts as the first
      // id to match the pre-checked first button.
      onClick {
        curId = categories[i].id
      }

      radioButtons.add(this)
    }
    val container = LinearLayout(context).apply {
      // Zero width with weight 1 in a row whose weightSum is 3 gives each cell a third of the
      // width, even in a short final row.
      layoutParams = LinearLayout.LayoutParams(0, wrapContent).apply {
        weight = 1F
      }
      gravity = Gravity.LEFT
      addView(current)
    }
    return container
  }
}
