/*
 * Stand-in for Anko's view DSL (org.jetbrains.anko, not served by any registry here): each
 * builder makes the view in the context of the ViewManager it is called on (themed if a theme is
 * given), runs init on it, then adds it to that ViewManager and returns it.
 */
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import org.jetbrains.anko.internals.AnkoInternals

@PublishedApi
internal inline fun <T : View> ViewManager.build(theme: Int, factory: (Context) -> T, init: T.() -> Unit): T {
    val view = factory(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

inline fun ViewManager.relativeLayout(theme: Int = 0, init: _RelativeLayout.() -> Unit): _RelativeLayout =
    build(theme, ::_RelativeLayout, init)

inline fun ViewManager.linearLayout(theme: Int = 0, init: _LinearLayout.() -> Unit): _LinearLayout =
    build(theme, ::_LinearLayout, init)

inline fun ViewManager.verticalLayout(theme: Int = 0, init: _LinearLayout.() -> Unit): _LinearLayout =
    build(theme, { _LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }, init)

/** Builds the activity's content view. */
inline fun Activity.verticalLayout(theme: Int = 0, init: _LinearLayout.() -> Unit): _LinearLayout =
    AnkoContextImpl(this, this, true).verticalLayout(theme, init)

inline fun ViewManager.frameLayout(theme: Int = 0, init: _FrameLayout.() -> Unit): _FrameLayout =
    build(theme, ::_FrameLayout, init)

inline fun ViewManager.scrollView(theme: Int = 0, init: _ScrollView.() -> Unit): _ScrollView =
    build(theme, ::_ScrollView, init)

inline fun ViewManager.view(theme: Int = 0, init: View.() -> Unit): View = build(theme, ::View, init)

inline fun ViewManager.textView(theme: Int = 0, init: TextView.() -> Unit): TextView = build(theme, ::TextView, init)

inline fun ViewManager.textView(text: CharSequence?, theme: Int = 0, init: TextView.() -> Unit = {}): TextView =
    textView(theme) { init(); this.text = text }

inline fun ViewManager.imageView(theme: Int = 0, init: ImageView.() -> Unit = {}): ImageView = build(theme, ::ImageView, init)

inline fun ViewManager.button(theme: Int = 0, init: Button.() -> Unit): Button = build(theme, ::Button, init)

inline fun ViewManager.button(text: CharSequence?, theme: Int = 0, init: Button.() -> Unit = {}): Button =
    button(theme) { init(); this.text = text }

inline fun ViewManager.editText(theme: Int = 0, init: EditText.() -> Unit): EditText = build(theme, ::EditText, init)

inline fun ViewManager.checkBox(theme: Int = 0, init: CheckBox.() -> Unit): CheckBox = build(theme, ::CheckBox, init)

inline fun ViewManager.checkBox(text: CharSequence?, theme: Int = 0, init: CheckBox.() -> Unit = {}): CheckBox =
    checkBox(theme) { init(); this.text = text }

inline fun ViewManager.radioButton(theme: Int = 0, init: RadioButton.() -> Unit): RadioButton =
    build(theme, ::RadioButton, init)

inline fun ViewManager.imageButton(theme: Int = 0, init: ImageButton.() -> Unit): ImageButton =
    build(theme, ::ImageButton, init)

inline fun ViewManager.horizontalProgressBar(theme: Int = 0, init: ProgressBar.() -> Unit): ProgressBar =
    build(theme, { ProgressBar(it, null, android.R.attr.progressBarStyleHorizontal) }, init)

/** Inflates [layoutId] (its root must be a T), runs init on it and adds it here. */
inline fun <T : View> ViewManager.include(layoutId: Int, init: T.() -> Unit = {}): T {
    @Suppress("UNCHECKED_CAST")
    return build(0, { LayoutInflater.from(it).inflate(layoutId, null) as T }, init)
}

/** Inflates [layoutId] without a parent; its root must be a T. */
inline fun <T : View> Context.include(layoutId: Int, init: T.() -> Unit = {}): T {
    @Suppress("UNCHECKED_CAST")
    return (LayoutInflater.from(this).inflate(layoutId, null) as T).apply(init)
}
