/*
 * Draws one stroked rectangle in view coordinates and clears it three seconds after the latest
 * setRect call. Each setRect cancels the pending clear and starts a new one, so a rect set again
 * and again stays visible. The box disappears only after three seconds with no new rect. Any
 * pending clear is cancelled when the view is detached from its window.
 */
package com.velsatra.barcodescanlib.vindecoding

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.velsatra.barcodescanlib.R
import java.util.Date

class BoundingBoxView: View {
    private val boxPaint = Paint()
    /**
     * Becomes null when the timer fires, which makes onDraw skip drawing.
     */
    private var drawRect: RectF? = RectF()

    private var createdTime: Date = Date()

    // Clears the box after the display delay
    private var runnable = Runnable {
        drawRect = null
        invalidate()
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    fun setRect(rect: RectF) {
        createdTime = Date()
        drawRect = rect
        invalidate()

        startTimer()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        boxPaint.color = this.resources.getColor(R.color.light_blue_600, this.context.theme)
        boxPaint.style = Paint.Style.STROKE
        // The stroke scales with the view's horizontal scale, e.g. scaleX 1.5 gives a width of 9.
        boxPaint.strokeWidth = scaleX * 6
        this.setBackgroundColor(Color.TRANSPARENT)

        if (drawRect != null)
            canvas.drawRect(drawRect!!, boxPaint)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(runnable)
    }

    private fun startTimer() {
        // Removing first leaves only the newest clear pending, so an earlier timer cannot erase a
        // newer rect.
        removeCallbacks(runnable)
        postDelayed(runnable, 3000)
    }
}
