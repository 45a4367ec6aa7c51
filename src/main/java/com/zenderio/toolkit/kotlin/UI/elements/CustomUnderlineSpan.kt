/*
 * Draws one straight line under the characters from start to end of the spanned text, on each line
 * that range touches, using its own paint rather than the text paint.
 */
package com.zenderio.toolkit.kotlin.UI.elements

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.LineBackgroundSpan

class CustomUnderlineSpan(
        private var start: Int,
        private var end: Int,
        private var color: Int,
        private val underlineThickness: Float,
        extraSpacing: Float
) : LineBackgroundSpan {

    /**
     * This is the gap added below the line's centre. For example, thickness 4 and extra 1 give 0.8
     * + 1 = 1.8, so the line sits at baseline + 2 + 1.8.
     */
    private val spacing = 0.2f * underlineThickness + extraSpacing
    private val paint = Paint()

    init {
        paint.apply {
            color = this@CustomUnderlineSpan.color
            strokeWidth = underlineThickness
            style = Paint.Style.FILL_AND_STROKE
            strokeCap = Paint.Cap.ROUND
        }
    }

    override fun drawBackground(
            canvas: Canvas, paint: Paint, left: Int, right: Int, top: Int, baseline: Int,
            bottom: Int, text: CharSequence, start: Int, end: Int, lnum: Int
    ) {

        // The parameters start and end are the bounds of the line being drawn, while this.start
        // and this.end bound the underlined range. A line wholly before or after the range gets no
        // underline.
        if (this.end < start) return
        if (this.start > end) return

        val underlineWidth = paint.measureText(text.subSequence(Math.max(start, this.start), Math.min(end, this.end)).toString())
        var underlineStartX = 0f
        if (this.start > start) {
            underlineStartX = paint.measureText(text.subSequence(start, this.start).toString())
        }

        canvas.drawLine(
                underlineStartX, (baseline.toFloat() + underlineThickness / 2f) + spacing,
                underlineStartX + underlineWidth, (baseline.toFloat() + underlineThickness / 2f) + spacing,
                this@CustomUnderlineSpan.paint
        )
    }

}
