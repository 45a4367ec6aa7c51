/*
 * Draws a ring progress indicator: a full background circle plus a foreground arc that starts at
 * the top and sweeps in proportion to progress divided by max. XML attributes are read once at
 * construction into the properties. Their setters copy colours, widths and cap into the two Paints
 * and call invalidate, and the stroke-width setters also call requestLayout. onMeasure forces a
 * square size and fits rectF inside it, and onDraw draws both shapes into that rectF.
 * setProgressWithAnimation animates the progress property through its setter.
 */
package com.zenderio.toolkit.kotlin.UI.elements

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator

import androidx.annotation.Keep

import com.zenderio.toolkit.ui.R

/**
 * Circular progress bar View with higly customizable parameters
 */
class SimpleCircularProgress(context: Context?, attributeSet: AttributeSet?, styleAttr: Int) : View(context, attributeSet, styleAttr) {

    /**
     * Set only in onMeasure. It starts as an empty rectangle, so nothing visible is drawn before
     * the first measure pass.
     */
    private val rectF = RectF()
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val foregroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Angle in degrees; -90 puts the arc's start at the top of the circle, and a positive sweep
     * runs clockwise.
     */
    private val startAngle = -90f

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, set: AttributeSet?) : this(context, set, 0)

    private fun init(context: Context?, set: AttributeSet?) {
        // a is null when context is null, and then every property keeps its default.
        val a = context?.theme?.obtainStyledAttributes(set, R.styleable.SimpleCircularProgress, 0, 0)

        try {
            a?.apply {
                // Each attribute falls back to the property's current value, so missing attributes
                // keep the defaults; the setters also run here and update the paints.
                strokeWidth = getDimension(R.styleable.SimpleCircularProgress_progressBarThickness, strokeWidth)
                innerWidth = getDimension(R.styleable.SimpleCircularProgress_innerThickness, innerWidth)
                progress = getFloat(R.styleable.SimpleCircularProgress_progressValue, progress)
                color = getInt(R.styleable.SimpleCircularProgress_progressbarColor, color)
                progressBackground = getColor(R.styleable.SimpleCircularProgress_progressBackground, progressBackground)
                min = getInt(R.styleable.SimpleCircularProgress_min, min)
                max = getInt(R.styleable.SimpleCircularProgress_max, max)
                roundedProgressBar = getBoolean(R.styleable.SimpleCircularProgress_roundProgressBar, false)

            }
        } finally {
            a?.recycle()
        }

        backgroundPaint.apply {
            color = progressBackground
            style = Paint.Style.STROKE
            strokeWidth = innerWidth
        }

        foregroundPaint.apply {
            color = this@SimpleCircularProgress.color
            style = Paint.Style.STROKE
            strokeWidth = this@SimpleCircularProgress.strokeWidth
        }
    }

    /**
     * The current progress, points to where foreground color ends and backgrounds starts.
     * min = 0
     * max = 100
     * progress=0
     */
    var progress: Float = 0f
        @Keep
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Progress between zero and 1 where 0.5 means 50% progress
     * min = 0
     * max = 1
     * progress=0.5
     */
    var progressPercent: Float
        get() = progress / max
        set(value) {
            // For example, with max 100 a value of 0.5 sets progress to 50, which calls invalidate
            // through the progress setter.
            progress = max * value
        }

    /**
     * The minimum value that this view can represent, probably zero
     */
    var min: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    /**
     * The maximum value that this view can represent, probably 100
     */
    var max : Int = 100
        set(value) {
            field = value
            invalidate()
        }

    /**
     * The color for the foreground
     */
    var color = Color.DKGRAY
        set(value) {
            field = value
            foregroundPaint.color = value
            invalidate()
        }

    /**
     * The color for the background
     */
    var progressBackground = 0
        set(value) {
            field = value
            backgroundPaint.color = value
            invalidate()
        }

    /**
     * The width of the Progress Bar stroke
     */
    var strokeWidth = 4f
        set(value) {
            field = value
            foregroundPaint.strokeWidth = value
            invalidate()
            // Stroke width sets the inset of rectF, which only onMeasure computes, so a new layout
            // pass is needed.
            requestLayout()
        }

    /**
     * The width of the inner stroke when no progress
     */
    var innerWidth = 2f
        set(value) {
            field = value
            backgroundPaint.strokeWidth = value
            invalidate()
            requestLayout()
        }

    /**
     * Whether the progress bar should be rounded or not
     */
    var roundedProgressBar: Boolean = false
        set(value) {
            field = value
            foregroundPaint.strokeCap = if (value) Paint.Cap.ROUND else Paint.Cap.BUTT
            invalidate()
        }

    init {
        init(context, attributeSet)
    }

    /**
     * Animate the progress with default 1500 ms and [DecelerateInterpolator]
     */
    fun setProgressWithAnimation(
            newProgress: Float,
            duration: Long = 1500,
            onFinished: (() -> Unit)? = null) {
        // With a single value the animator starts from the current progress and calls the progress
        // setter on each frame.
        val objectAnimator = ObjectAnimator.ofFloat(this, "progress", newProgress).apply {
            this.duration = duration
            interpolator = DecelerateInterpolator()
            removeAllListeners()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) = Unit
                override fun onAnimationEnd(animator: Animator) {
                    // onAnimationEnd also follows a cancel, so onFinished runs in that case too.
                    onFinished?.invoke()
                }
                override fun onAnimationCancel(animator: Animator) = Unit
                override fun onAnimationStart(animator: Animator) = Unit
            })
        }
        objectAnimator.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Draw background
        canvas.drawOval(rectF, backgroundPaint)
        // Draw foreground
        val actualSize = Math.min(this.width, this.height).takeIf { it > 0 }
        val radRounded = if (actualSize != null) (strokeWidth / actualSize) * 0.2f else 0f
        val angle = 360 * progressPercent
        // A round cap extends past the arc's ends, so the sweep is cut by a share of the angle.
        // For example, stroke 20 on a 200 px view gives 0.02, so 180° at 50% becomes 176.4°; a
        // full ring is not cut.
        val rad = if (roundedProgressBar && progressPercent < 1f) (angle) * radRounded else 0f


        canvas.drawArc(rectF, startAngle, angle - rad, false, foregroundPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val heightValue = getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        val widthValue = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)

        // The smaller side wins so the circle fits: a 300×200 space measures as 200×200.
        val finalValue = Math.min(widthValue, heightValue)
        setMeasuredDimension(finalValue, finalValue)

        //Get bigger stroke from background and foreground
        val maxStroke = Math.max(strokeWidth, innerWidth)

        // Strokes are centred on the oval's edge, so insetting by half the wider stroke keeps both
        // inside. For example, 200 px with strokes 4 and 2 gives bounds from 2 to 198.
        val posStart = 0f + maxStroke / 2
        val posEnd = finalValue - maxStroke / 2
        rectF.set(posStart, posStart, posEnd, posEnd)
    }
}
