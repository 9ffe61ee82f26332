/*
 * Stand-in for Anko's view property helpers and listener shortcuts (org.jetbrains.anko, not
 * served by any registry here). Properties that Android lets only be set read back what the view
 * holds where it can, else throw.
 */
package org.jetbrains.anko

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView

private fun noGetter(name: String): Nothing = throw UnsupportedOperationException("'$name' can only be set")

/**
 * Anko gives backgroundColor no getter, so any read throws; this stub returns the colour when the
 * background is a ColorDrawable and throws only otherwise.
 */
var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: noGetter("backgroundColor")
    set(value) = setBackgroundColor(value)

var View.backgroundResource: Int
    get() = noGetter("backgroundResource")
    set(value) = setBackgroundResource(value)

var View.backgroundDrawable: Drawable?
    get() = background
    set(value) {
        background = value
    }

var View.enabled: Boolean
    get() = isEnabled
    set(value) {
        isEnabled = value
    }

var View.padding: Int
    get() = noGetter("padding")
    set(value) = setPadding(value, value, value, value)

var View.horizontalPadding: Int
    get() = noGetter("horizontalPadding")
    set(value) = setPadding(value, paddingTop, value, paddingBottom)

var View.verticalPadding: Int
    get() = noGetter("verticalPadding")
    set(value) = setPadding(paddingLeft, value, paddingRight, value)

var View.leftPadding: Int
    get() = paddingLeft
    set(value) = setPadding(value, paddingTop, paddingRight, paddingBottom)

var View.topPadding: Int
    get() = paddingTop
    set(value) = setPadding(paddingLeft, value, paddingRight, paddingBottom)

var View.bottomPadding: Int
    get() = paddingBottom
    set(value) = setPadding(paddingLeft, paddingTop, paddingRight, value)

var ViewGroup.MarginLayoutParams.margin: Int
    get() = noGetter("margin")
    set(value) = setMargins(value, value, value, value)

var ViewGroup.MarginLayoutParams.horizontalMargin: Int
    get() = noGetter("horizontalMargin")
    set(value) {
        leftMargin = value
        rightMargin = value
    }

var ViewGroup.MarginLayoutParams.verticalMargin: Int
    get() = noGetter("verticalMargin")
    set(value) {
        topMargin = value
        bottomMargin = value
    }

/**
 * Anko's textColor and hintTextColor have no getters and throw on read; here both read back the
 * colour the TextView currently uses.
 */
var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var TextView.hintTextColor: Int
    get() = currentHintTextColor
    set(value) = setHintTextColor(value)

var TextView.textResource: Int
    get() = noGetter("textResource")
    set(value) = setText(value)

var TextView.textColorResource: Int
    get() = noGetter("textColorResource")
    set(value) = setTextColor(context.getColor(value))

var TextView.textSizeDimen: Int
    get() = noGetter("textSizeDimen")
    set(value) = setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(value))

var TextView.singleLine: Boolean
    get() = isSingleLine
    set(value) = setSingleLine(value)

var ImageView.imageResource: Int
    get() = noGetter("imageResource")
    set(value) = setImageResource(value)

var ImageView.image: Drawable?
    get() = drawable
    set(value) = setImageDrawable(value)

var ImageView.imageBitmap: Bitmap?
    get() = noGetter("imageBitmap")
    set(value) = setImageBitmap(value)

/** The view set as the activity's content, or null before one is set. */
val Activity.contentView: View?
    get() = findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)

fun View.onClick(l: (v: View?) -> Unit) = setOnClickListener(l)

fun View.onLongClick(l: (v: View?) -> Boolean) = setOnLongClickListener(l)

fun CompoundButton.onCheckedChange(l: (buttonView: CompoundButton?, isChecked: Boolean) -> Unit) =
    setOnCheckedChangeListener(l)

fun SearchView.onQueryTextListener(init: SearchViewQueryTextListener.() -> Unit) =
    setOnQueryTextListener(SearchViewQueryTextListener().apply(init))

/** A query listener whose answers come from the blocks given to it; without one, it returns false. */
class SearchViewQueryTextListener : SearchView.OnQueryTextListener {
    private var submit: ((String?) -> Boolean)? = null
    private var change: ((String?) -> Boolean)? = null

    fun onQueryTextSubmit(listener: (query: String?) -> Boolean) {
        submit = listener
    }

    fun onQueryTextChange(listener: (newText: String?) -> Boolean) {
        change = listener
    }

    override fun onQueryTextSubmit(query: String?): Boolean = submit?.invoke(query) ?: false

    override fun onQueryTextChange(newText: String?): Boolean = change?.invoke(newText) ?: false
}
