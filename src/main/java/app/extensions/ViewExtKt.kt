/*
 * Holds View and TextView helpers. setTextResource records the string id in the view's tag, and
 * restoreTextFromTag reads that id back to reload the text. Both text setters also copy the text
 * into contentDescription.
 */
package app.extensions

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

// Only VISIBLE, INVISIBLE and GONE are applied; any other value keeps the current visibility.
fun View.applyVisibility(visibility: Int) {
    this.visibility = when (visibility) {
        View.VISIBLE -> View.VISIBLE
        View.INVISIBLE -> View.INVISIBLE
        View.GONE -> View.GONE
        else -> this.visibility
    }
}

fun TextView.restoreTextFromTag() {
    // The safe cast yields null for a missing or non-Int tag. Ids of 0 or below are skipped too,
    // so nothing changes in those cases.
    val textId = tag as? Int
    if (null != textId && textId > 0) {
        setTextResource(textId)
    }
}

@SuppressLint("ClickableViewAccessibility")
fun View.setTouchConsumer(consume: Boolean) {
    if (consume) {
        // The listener returns true, so every touch is consumed and the view's own click and
        // scroll handling never sees it.
        setOnTouchListener { _, _ -> true }
    } else {
        setOnTouchListener(null)
    }
}

/**
 * visibility defaults to the current value, so passing only text leaves visibility unchanged.
 */
fun TextView.setTextAndVisibility(text: String, visibility: Int = this.visibility) {
    setText(text)
    contentDescription = text
    setVisibility(visibility)
}

fun TextView.setTextResource(@StringRes resId: Int) {
    setText(resId)
    // This overwrites any earlier tag; restoreTextFromTag depends on it.
    tag = resId
    // Reads text after setText, so the description matches the resolved string, not the id.
    contentDescription = text
}

/**
 * Sets the text colour from a colour resource.
 */
fun TextView.setTextColorRes(@ColorRes colorResId: Int) {
    setTextColor(ContextCompat.getColor(context, colorResId))
}
