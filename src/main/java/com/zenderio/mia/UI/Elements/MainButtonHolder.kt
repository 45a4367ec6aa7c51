/*
 * Inflates element_button into this ConstraintLayout as a styled button and reads its look from
 * custom and Android padding attributes into the fields during init. setLayout applies sizes,
 * margins and padding, then calls setData. setData sets the text and an optional tinted icon, then
 * styles the layers of rootHolder's RippleDrawable background: ripple color, corner radius on
 * layer 0, and fill and stroke on layer 1. The fields are the state setData reads, so changing one
 * takes effect only on the next setData call. setButtonTextColor and setBackgroundColor edit the
 * current views and drawable directly.
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.R
import com.zenderio.toolkit.kotlin.Utils.extensions.valid

class MainButtonHolder @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0): ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    var textSize = 14f
    var allCaps = true
    var text: String? = null
    /**
     * Without attrs, color, textColor and rippleColor stay 0, which is fully transparent.
     */
    var color: Int = 0
    private var textColor: Int = 0
    private var rippleColor: Int = 0
    var image: Drawable? = null
    /**
     * These are pixel values from getDimension; setLayout truncates them to Int.
     */
    var marginLeft = 0f
    var marginRight = 0f
    var buttonHeight = 0f
    var cornerRadius = 0f
    var strokeWidth = 0f

    /**
     * These are applied to rootHolder, not to this view.
     */
    var leftPadding = 0
    var rightPadding = 0
    var topPadding = 0
    var bottomPadding = 0

    init {
        // With attachToRoot true the layout's views become children here, so the findViewById
        // calls in setLayout and setData can find them; this must run before setLayout.
        LayoutInflater.from(context).inflate(R.layout.element_button, this, true)

        attrs?.let {
            val a: TypedArray =  getContext()
                .obtainStyledAttributes(
                    attrs,
                    R.styleable.MainButtonHolder,
                    0, 0)

            // Each attribute falls back to a default when unset; dimension defaults are resource
            // dimens converted to float pixels.
            text = a.getString(R.styleable.MainButtonHolder_buttonText)
            textSize = a.getFloat(R.styleable.MainButtonHolder_buttonTextSize, 14f)
            allCaps = a.getBoolean(R.styleable.MainButtonHolder_buttonAllCaps, true)
            // The default has alpha 0, so the fill is transparent unless buttonColor is set.
            color = a.getColor(R.styleable.MainButtonHolder_buttonColor, Color.argb(0,51,51,51))
            textColor = a.getColor(R.styleable.MainButtonHolder_buttonTextColor, GlobalParameters.COLOR_MIA_DEFAULT)
            rippleColor = a.getColor(R.styleable.MainButtonHolder_buttonRippleColor, GlobalParameters.COLOR_MIA_DEFAULT)
            image = a.getDrawable(R.styleable.MainButtonHolder_buttonImage)
            marginLeft = a.getDimension(R.styleable.MainButtonHolder_buttonMarginLeft, resources.getDimensionPixelSize(R.dimen.articleElementsHolderPaddingLR).toFloat())
            marginRight = a.getDimension(R.styleable.MainButtonHolder_buttonMarginRight, resources.getDimensionPixelSize(R.dimen.articleElementsHolderPaddingLR).toFloat())
            buttonHeight = a.getDimension(R.styleable.MainButtonHolder_buttonHeight, resources.getDimensionPixelSize(R.dimen.buttonHeight).toFloat())
            cornerRadius = a.getDimension(R.styleable.MainButtonHolder_buttonCornerRadius, resources.getDimensionPixelSize(R.dimen.bigCornerRadius).toFloat())
            strokeWidth = a.getDimension(R.styleable.MainButtonHolder_buttonStrokeWidth, resources.getDimensionPixelSize(R.dimen.strokeWidth).toFloat())

            a.recycle()

            //Android default padding attrs
            val padding = getContext().obtainStyledAttributes(
                attrs,
                intArrayOf(
                    android.R.attr.padding,
                    android.R.attr.paddingLeft,
                    android.R.attr.paddingRight,
                    android.R.attr.paddingTop,
                    android.R.attr.paddingBottom
                )
            )

            // Index 0 (android:padding) is the fallback for each side. For example, padding 8px
            // with paddingLeft 4px gives left 4px and 8px for the other three sides.
            val size = padding.getDimensionPixelOffset(0, 0)
            leftPadding = padding.getDimensionPixelOffset(1, size)
            rightPadding = padding.getDimensionPixelOffset(2, size)
            topPadding = padding.getDimensionPixelOffset(3, size)
            bottomPadding = padding.getDimensionPixelOffset(4, size)

            padding.recycle()
        }

        setLayout()
    }

    private fun setLayout() {
        findViewById<AppCompatTextView>(R.id.tvText)?.textSize = textSize

        (findViewById<LinearLayout>(R.id.rootHolder)?.layoutParams as? MarginLayoutParams)?.let { marginLayoutParams ->
            marginLayoutParams.leftMargin = marginLeft.toInt()
            marginLayoutParams.rightMargin = marginRight.toInt()
        }

        // The super constructor may apply android:padding to this view; clearing it makes the
        // padding count once, on rootHolder only.
        setPadding(0, 0, 0, 0)

        findViewById<LinearLayout>(R.id.rootHolder)?.setPadding(leftPadding, topPadding, rightPadding, bottomPadding)

        // This changes the layout params in place, which is enough before the first layout pass.
        findViewById<RelativeLayout>(R.id.buttonHolder)?.layoutParams?.height = buttonHeight.toInt()

        // If valid accepts the attribute text, that text is used; otherwise the text already set
        // in the inflated layout is passed back in.
        setData(if (valid(text)) text else findViewById<AppCompatTextView>(R.id.tvText)?.text.toString())
    }

    fun setData(text: String?) {
        // A null text shows as an empty string.
        findViewById<AppCompatTextView>(R.id.tvText)?.text = text ?: ""
        findViewById<AppCompatTextView>(R.id.tvText)?.isAllCaps = allCaps
        findViewById<AppCompatTextView>(R.id.tvText)?.setTextColor(textColor)

        if (image != null) {
            findViewById<AppCompatImageView>(R.id.ivImage)?.visibility = VISIBLE
            findViewById<AppCompatImageView>(R.id.ivImage)?.setImageDrawable(image)

            // SRC_IN tints the icon with textColor so it matches the label.
            findViewById<AppCompatImageView>(R.id.ivImage)?.setColorFilter(textColor, PorterDuff.Mode.SRC_IN)
        } else
            findViewById<AppCompatImageView>(R.id.ivImage)?.visibility = GONE

        // The background is reset from the resource on each call, so repeated setData calls start
        // from the same drawable.
        findViewById<LinearLayout>(R.id.rootHolder)?.setBackgroundResource(R.drawable.button_primary_transparent)
        // Mutated, so the styling below stays this button's own and does not reach the state that
        // every drawable from this resource shares.
        findViewById<LinearLayout>(R.id.rootHolder)?.background?.mutate()
        // The corner radius below is applied only if layer 0 is a GradientDrawable.
        val gradientDrawable = ((findViewById<LinearLayout>(R.id.rootHolder)?.background as? RippleDrawable)?.getDrawable(0) as? GradientDrawable)
        val shapeDrawable = ((findViewById<LinearLayout>(R.id.rootHolder)?.background as? RippleDrawable)?.getDrawable(1))

        val rippleDrawable = (findViewById<LinearLayout>(R.id.rootHolder)?.background as? RippleDrawable)
        rippleDrawable?.setColor(ColorStateList.valueOf(rippleColor))

        gradientDrawable?.cornerRadius = cornerRadius

        // The handling depends on layer 1's type: a ShapeDrawable gets its paint color and stroke
        // width, and a GradientDrawable gets a fill, a radius and a stroke drawn in textColor.
        when (shapeDrawable) {
            is ShapeDrawable -> {
                shapeDrawable.paint.color = color
                shapeDrawable.paint.strokeWidth = strokeWidth
            }

            is GradientDrawable -> {
                shapeDrawable.setColor(color)
                shapeDrawable.cornerRadius = cornerRadius
                shapeDrawable.setStroke(strokeWidth.toInt(), textColor)
            }
        }
    }

    /**
     * Only the label changes; the text field, caps setting and background stay as they are.
     */
    fun setButtonText(text: String) {
        findViewById<AppCompatTextView>(R.id.tvText)?.text = text
    }

    /**
     * Only layer 1's fill changes. The color field is not updated, so the next setData restores
     * color.
     */
    override fun setBackgroundColor(backgroundColor: Int) {
        val drawable = (findViewById<LinearLayout>(R.id.rootHolder)?.background as? RippleDrawable)?.getDrawable(1)

        when (drawable) {
            is ShapeDrawable -> drawable.paint.color = backgroundColor
            is GradientDrawable -> drawable.setColor(backgroundColor)
        }
    }

    fun setButtonTextColor(textColor: Int) {
        // Storing the value means a later setData keeps this color for the text, icon and stroke.
        this.textColor = textColor

        findViewById<AppCompatTextView>(R.id.tvText)?.setTextColor(this.textColor)

        // A hidden icon is left untinted; setData tints it if it becomes visible.
        if (findViewById<AppCompatImageView>(R.id.ivImage).visibility == VISIBLE)
            findViewById<AppCompatImageView>(R.id.ivImage)?.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN)

        val shapeDrawable = ((findViewById<LinearLayout>(R.id.rootHolder)?.background as? RippleDrawable)?.getDrawable(1) as? GradientDrawable)

        // The stroke is recolored only when layer 1 is a GradientDrawable.
        shapeDrawable?.setStroke(strokeWidth.toInt(), this.textColor)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        // A disabled button, with all its children, is drawn at 60% opacity.
        alpha = if (enabled) 1f else 0.6f
    }

}
