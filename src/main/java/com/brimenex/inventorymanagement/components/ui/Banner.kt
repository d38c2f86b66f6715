/*
 * Shows a full-width colored strip with one line of centered text that can be shown or hidden. The
 * constructor reads the text, text color and background color from XML attributes. If an attribute
 * is absent it falls back to an offline message, white text or the error color. show() and hide()
 * find the hosting AppCompatActivity by unwrapping the view's context, then change visibility on
 * its UI thread; with no such activity they do nothing.
 */
package com.brimenex.inventorymanagement.components.ui

import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.res.ResourcesCompat
import com.brimenex.inventorymanagement.R

class Banner : LinearLayoutCompat {

    private val textView : TextView

    constructor (context: Context) : this(context, null)
    constructor (context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor (context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Every value is copied into a local before recycle(), because the TypedArray must not be
        // read after it is recycled.
        var arr = context.obtainStyledAttributes(attrs, R.styleable.Banner)
        val textStr: CharSequence? = arr.getText(R.styleable.Banner_text)
        val textColor: Int = arr.getColor(R.styleable.Banner_textFillColor, ResourcesCompat.getColor(resources, R.color.white, context.theme))
        val backgroundColor: Int = arr.getColor(R.styleable.Banner_backgroundColor, ResourcesCompat.getColor(resources, R.color.status_error, context.theme))
        arr.recycle()

        // Set up linear layout
        val density = context.resources.displayMetrics.density
        // Converts 6dp to pixels and truncates, so density 2.0 gives 12px and density 1.5 gives
        // 9px on every side.
        val padding = (6f*density).toInt()
        setPadding(padding, padding, padding, padding)
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        // Create text view
        textView = TextView(context)
        textView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // getText returns null when the attribute is missing, which selects the offline message.
        textView.text = textStr ?: resources.getString(R.string.banner_offline_text)
        textView.setTextColor(textColor)
        textView.visibility = VISIBLE
        textView.textAlignment = TEXT_ALIGNMENT_CENTER

        // Set background
        background = ColorDrawable(backgroundColor)

        // Add text view
        addView(textView)

    }

    /**
     * Follows the baseContext chain until it reaches an AppCompatActivity, and returns null if the
     * chain ends at a context that is not a ContextWrapper.
     */
    private fun getActivity(): AppCompatActivity? {
        var context = context
        while (context is ContextWrapper) {
            if (context is AppCompatActivity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    /**
     * Does nothing when getActivity() is null, so a banner whose context has no activity cannot be
     * shown this way.
     */
    fun show() {
        getActivity()?.runOnUiThread {
            visibility = VISIBLE
        }
    }

    fun hide() {
        getActivity()?.runOnUiThread {
            visibility = GONE
        }
    }

}
