/*
 * Draws the image clipped to a circle, a rounded rectangle or a hexagon through a BitmapShader,
 * with an optional fill behind it and a border stroke on top. Each image setter caches a Bitmap
 * and calls setup(). setup() rebuilds the paints, radii, rectangles, hexagon paths and shader
 * matrix, and onDraw only reads that cached state. setup() only records a pending run until init()
 * sets mReady, and it stops early while the view has no size or no bitmap. With touch feedback on,
 * each setup() installs a listener that tints the image and shows the fill while a press lasts.
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.CornerPathEffect
import android.graphics.LightingColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.R
import com.zenderio.mia.Utils.LogUtil
import com.zenderio.toolkit.kotlin.Utils.extensions.getPx
import com.zenderio.toolkit.kotlin.Utils.extensions.wait

/**
 *
 * An ImageView that draws its image as a circle, rounded rectangle or hexagon, with an optional border.
 *
 */
class BorderImageView : ImageView {

    companion object {
        /**
         * Always reported by getScaleType; the shader matrix does its own center-crop, so other
         * scale types would have no effect on drawing.
         */
        private val SCALE_TYPE = ImageView.ScaleType.CENTER_CROP
        private val BITMAP_CONFIG = Bitmap.Config.ARGB_8888
        /**
         * ColorDrawable has no intrinsic size, so it is rasterized into a bitmap of this side
         * length instead.
         */
        private val COLORDRAWABLE_DIMENSION = 2

        private val DEFAULT_CORNER_RADIUS = 16
        private val DEFAULT_BORDER_WIDTH = 16
        private val DEFAULT_BORDER_COLOR = Color.WHITE
        private val DEFAULT_FILL_COLOR = Color.TRANSPARENT
        /**
         * Multiplier applied to the image circle radius and the image hexagon size; 1 leaves them
         * unchanged.
         */
        private val DEFAULT_RADIUS_EXTRA = 1f
        private val DEFAULT_BORDER_OVERLAY = false
    }

    private val mDrawableRect = RectF()
    private val mBorderRect = RectF()

    private val mShaderMatrix = Matrix()
    private val mBitmapPaint = Paint()
    private val mBorderPaint = Paint()
    private val mFillPaint = Paint()

    /**
     * Radius of the image circle, derived from mDrawableRect in setup().
     */
    private var mDrawableRadius: Float = 0f
    /**
     * Radius of the fill and border circle, recomputed from the view size in setup(), so values
     * set through setBorderRadius are replaced there.
     */
    private var mBorderRadius: Float = 0f

    /**
     * Image hexagon; hexagonBorderPath is the outer hexagon used for fill and border. Both are
     * rebuilt by calculatePath on every setup().
     */
    private var hexagonPath: Path = Path()
    private var hexagonBorderPath: Path = Path()

    private var mColorFilter: ColorFilter? = null

    /**
     * Calls to setup() made before init() has run only set mSetupPending; init() then performs the
     * deferred setup.
     */
    private var mReady: Boolean = false
    private var mSetupPending: Boolean = false
    private var mBorderOverlay: Boolean = false
    private var mTouchFeedback: Boolean = false

    /**
     * True from ACTION_DOWN until the delayed reset after ACTION_UP or ACTION_CANCEL; with touch
     * feedback on, onDraw draws the fill only while it is true.
     */
    internal var mTouching: Boolean = false

    private var mBorderColor: Int = DEFAULT_BORDER_COLOR
    private var mBorderWidth: Int = DEFAULT_BORDER_WIDTH
    private var mFillColor: Int = DEFAULT_FILL_COLOR

    var borderColor: Int
        get() = mBorderColor
        set(value) {
            // Color changes do not affect geometry, so this only updates the paint and redraws,
            // with no setup().
            if (value == mBorderColor) {
                return
            }

            mBorderColor = value
            mBorderPaint.color = mBorderColor
            invalidate()
        }

    var borderWidth: Int
        get() = mBorderWidth
        set(value) {
            // The width changes the border radius, the drawable inset and the hexagon size, so a
            // full setup() is needed.
            if (value == mBorderWidth) {
                return
            }

            mBorderWidth = value
            setup()
        }

    var fillColor: Int
        get() = mFillColor
        set(value) {
            if (value == mFillColor) {
                return
            }

            mFillColor = value
            mFillPaint.color = mFillColor
            invalidate()
        }

    private var mBitmap: Bitmap? = null
    private var mBitmapShader: BitmapShader? = null
    private var mBitmapWidth: Int = 0
    private var mBitmapHeight: Int = 0

    private var mRadiusExtra: Float = DEFAULT_RADIUS_EXTRA
    private var mCornerRadius: Float = 0f
    internal var mImageType: BorderImageType = BorderImageType.CIRCLE
    private var mShadow: Boolean = false
    internal var mCornerPathEffect: CornerPathEffect? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {}

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {

        val density = resources.displayMetrics.density

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BorderImageView, defStyle, 0)

        mBorderWidth = typedArray.getDimensionPixelSize(R.styleable.BorderImageView_border_width, DEFAULT_BORDER_WIDTH)

        // -1 marks an unset attribute so a density-based default can be chosen below.
        mCornerRadius = typedArray.getDimensionPixelSize(R.styleable.BorderImageView_corner_radius, -1).toFloat()

        if (!isInEditMode) {
            if (mCornerRadius < 0) {
                // Density buckets pick the fallback, e.g. density 3.0 uses 6f and 2.0 uses 5f,
                // each passed through getPx. In edit mode the value stays as read.
                if (density > 2.9) {
                    mCornerRadius = 6f.getPx()
                } else if (density >= 2) {
                    mCornerRadius = 5f.getPx()
                } else if (density >= 1.5) {
                    mCornerRadius = 4f.getPx()
                } else {
                    mCornerRadius = 3f.getPx()
                }
            }
        }

        mRadiusExtra = typedArray.getFloat(R.styleable.BorderImageView_radius_extra, DEFAULT_RADIUS_EXTRA)
        mBorderColor = typedArray.getColor(R.styleable.BorderImageView_border_color, DEFAULT_BORDER_COLOR)
        mBorderOverlay = typedArray.getBoolean(R.styleable.BorderImageView_border_overlay, DEFAULT_BORDER_OVERLAY)
        mShadow = typedArray.getBoolean(R.styleable.BorderImageView_shadow, false)
        // Unknown integers fall back to CIRCLE inside getTypeFromValue.
        mImageType = BorderImageType.getTypeFromValue(typedArray.getInt(R.styleable.BorderImageView_image_type, BorderImageType.CIRCLE.value))
        mFillColor = typedArray.getColor(R.styleable.BorderImageView_fill_color, DEFAULT_FILL_COLOR)
        typedArray.recycle()

        init()
    }

    private fun init() {

        // Calls super directly because this class's setScaleType override ignores every call.
        super.setScaleType(SCALE_TYPE)
        mReady = true

        if (mSetupPending) {
            setup()
            mSetupPending = false
        }
    }

    override fun getScaleType(): ImageView.ScaleType {
        return SCALE_TYPE
    }

    override fun setScaleType(scaleType: ImageView.ScaleType) {
        // The scale type is fixed to CENTER_CROP; other values are ignored.
    }

    override fun setAdjustViewBounds(adjustViewBounds: Boolean) {
        // Adjusting view bounds is not supported; the call is ignored.
    }

    /**
     * Draw order is fill, then image, then border, so the stroke always sits on top. With touch
     * feedback on, the fill appears only while touching, whatever the fill color.
     */
    override fun onDraw(canvas: Canvas) {

        if (mBitmap == null) {
            return
        }

        if (mImageType == BorderImageType.ROUNDED_RECT) {
            // The rounded rectangle spans the full view bounds and ignores padding, while the
            // shader image is still placed by mDrawableRect.
            val roundedRect = RectF(0f, 0f, width.toFloat(), height.toFloat())

            if (mTouchFeedback) {
                if (mTouching)
                    canvas.drawRoundRect(roundedRect, mCornerRadius, mCornerRadius, mFillPaint)
            } else {
                if (fillColor != Color.TRANSPARENT) {
                    canvas.drawRoundRect(roundedRect, mCornerRadius, mCornerRadius, mFillPaint)
                }
            }
            canvas.drawRoundRect(roundedRect, mCornerRadius, mCornerRadius, mBitmapPaint)
            if (borderWidth != 0) {
                canvas.drawRoundRect(roundedRect, mCornerRadius, mCornerRadius, mBorderPaint)
            }
        } else if (mImageType == BorderImageType.HEXAGON) {
            // The corner effect rounds the hexagon corners by mCornerRadius; it is set on all
            // three paints so fill, image and border corners match.
            mBitmapPaint.pathEffect = mCornerPathEffect
            mBorderPaint.pathEffect = mCornerPathEffect
            mFillPaint.pathEffect = mCornerPathEffect

            if (mTouchFeedback) {
                if (mTouching)
                    canvas.drawPath(hexagonBorderPath, mFillPaint)
            } else {
                if (fillColor != Color.TRANSPARENT) {
                    canvas.drawPath(hexagonBorderPath, mFillPaint)
                }
            }
            canvas.drawPath(hexagonPath, mBitmapPaint)
            if (borderWidth != 0) {
                canvas.drawPath(hexagonBorderPath, mBorderPaint)
            }
        } else {
            if (mTouchFeedback) {
                if (mTouching)
                    canvas.drawCircle(width / 2f, height / 2f, mBorderRadius, mFillPaint)
            } else {
                if (fillColor != Color.TRANSPARENT) {
                    canvas.drawCircle(width / 2f, height / 2f, mBorderRadius, mFillPaint)
                }
            }
            // The image uses mDrawableRadius while fill and border use mBorderRadius. For a
            // 200x200 view with border 16, mBorderRadius is 92, so the centered stroke covers
            // radii 84 to 100 and ends at the view edge.
            canvas.drawCircle(width / 2f, height / 2f, mDrawableRadius, mBitmapPaint)
            if (borderWidth != 0) {
                canvas.drawCircle(width / 2f, height / 2f, mBorderRadius, mBorderPaint)
            }
        }
    }

    /**
     * All geometry depends on width and height, so every size change reruns setup().
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        setup()
    }

    fun setBorderColorResource(borderColorRes: Int) {
        // Goes through the borderColor setter, so setting the current color again is a no-op.
        borderColor = context.resources.getColor(borderColorRes)
    }

    fun setFillColorResource(fillColorRes: Int) {
        fillColor = context.resources.getColor(fillColorRes)
    }

    fun setBorderRadius(borderRadius: Int) {
        if (borderRadius.toFloat() == mBorderRadius) {
            return
        }

        mBorderRadius = borderRadius.toFloat()
        setup()
    }

    /**
     * setup() rebuilds mCornerPathEffect from the new radius; the rounded rectangle reads
     * mCornerRadius directly.
     */
    fun setCornerRadius(radius : Int) {
        if (radius.toFloat() == mCornerRadius) {
            return
        }

        mCornerRadius = radius.toFloat()
        setup()
    }

    fun setBorderOverlay(borderOverlay: Boolean) {
        if (borderOverlay == mBorderOverlay) {
            return
        }

        mBorderOverlay = borderOverlay
        setup()
    }

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        mBitmap = bm
        setup()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        mBitmap = getBitmapFromDrawable(drawable)
        setup()
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        // Reads the drawable that super has just resolved from the resource id.
        mBitmap = getBitmapFromDrawable(drawable)
        setup()
    }

    override fun setImageURI(uri: Uri?) {
        super.setImageURI(uri)
        // A null uri leaves no bitmap, so onDraw draws nothing.
        mBitmap = if (uri != null) getBitmapFromDrawable(drawable) else null
        setup()
    }

    override fun setColorFilter(cf: ColorFilter) {
        // Compared by identity; the filter applies to the image paint only, not to the fill or
        // border.
        if (cf === mColorFilter) {
            return
        }

        mColorFilter = cf
        mBitmapPaint.colorFilter = mColorFilter
        invalidate()
    }

    private fun getBitmapFromDrawable(drawable: Drawable?): Bitmap? {

        if (drawable == null) {
            return null
        }

        if (drawable is BitmapDrawable) {
            // A BitmapDrawable's own bitmap is used directly, not copied.
            return drawable.bitmap
        }

        try {
            val bitmap: Bitmap =
                if (drawable is ColorDrawable) {
                    Bitmap.createBitmap(COLORDRAWABLE_DIMENSION, COLORDRAWABLE_DIMENSION, BITMAP_CONFIG)
                } else {
                    // A drawable without intrinsic size reports -1 here, so createBitmap throws
                    // and the catch returns null.
                    Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, BITMAP_CONFIG)
                }

            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)

            return bitmap
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    /**
     * Guards run in order: not ready means defer, no size means skip, no bitmap means redraw
     * empty. Only then are paints and geometry rebuilt.
     */
    private fun setup() {

        // Delay handed to wait before the touch tint and fill are cleared.
        val touchThreshold = 100

        if (!mReady) {
            mSetupPending = true
            return
        }

        // Only returns when both sides are zero; a view with one zero side continues.
        if (width == 0 && height == 0) {
            return
        }

        if (this.mBitmap == null) {
            invalidate()
            return
        }

        if (mTouchFeedback) {
            // Each setup() replaces any earlier listener. The lambda returns false, so the event
            // is not consumed and normal click handling still runs. setTouchFeedback only takes
            // effect here, on the next setup().
            setOnTouchListener { _, event ->
                when {
                    event.action == MotionEvent.ACTION_DOWN -> {
                        val filter = PorterDuffColorFilter(resources.getColor(R.color.miaRedMain), PorterDuff.Mode.SRC_IN)
                        mTouching = true
                        mBitmapPaint.colorFilter = filter
                    }
                    // The tint and the touch fill stay up for touchThreshold before clearing, so
                    // even a short tap shows the feedback.
                    event.action == MotionEvent.ACTION_UP -> wait(touchThreshold) {
                        // Clearing the filter and redrawing inside the delayed block keeps the
                        // tint visible for the delay even after a short tap.
                        mTouching = false
                        mBitmapPaint.colorFilter = null
                        invalidate()
                    }
                    event.action == MotionEvent.ACTION_CANCEL -> wait(touchThreshold) {
                        mTouching = false
                        mBitmapPaint.colorFilter = null
                        invalidate()
                    }
                    else -> return@setOnTouchListener false
                }
                LogUtil.log("BORDER IMAGE", "onTouch")
                false
            }
        }

        // Rebuilt on every run so the hexagon corners follow the current mCornerRadius.
        mCornerPathEffect = CornerPathEffect(mCornerRadius)

        mBitmapShader = BitmapShader(this.mBitmap!!, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

        mBitmapPaint.isAntiAlias = true
        mBitmapPaint.shader = mBitmapShader
        // If a press is in progress when setup() runs, a lighting filter is applied instead of the
        // press tint.
        if (mTouching) {
            val filter = LightingColorFilter(GlobalParameters.COLOR_MIA_DEFAULT, 0)
            mBitmapPaint.colorFilter = filter
        }

        mBorderPaint.style = Paint.Style.STROKE
        mBorderPaint.isAntiAlias = true
        mBorderPaint.color = borderColor
        mBorderPaint.strokeWidth = borderWidth.toFloat()

        mFillPaint.style = Paint.Style.FILL
        mFillPaint.isAntiAlias = true
        mFillPaint.color = fillColor

        mBitmapHeight = this.mBitmap?.height ?: 0
        mBitmapWidth = this.mBitmap?.width ?: 0

        mBorderRect.set(0f, 0f, width.toFloat(), height.toFloat())
        // The stroke is centered on this radius, so subtracting the border width keeps the outer
        // edge inside the smaller side. Example: 200x150 with border 16 gives min(67, 92) = 67.
        mBorderRadius = Math.min((mBorderRect.height() - borderWidth) / 2.0f, (mBorderRect.width() - borderWidth) / 2.0f)

        // Image area inside the padding. Unless the border overlays the image, it is inset by the
        // border width, e.g. 0..200 becomes 16..184.
        mDrawableRect.set(paddingLeft.toFloat(), paddingTop.toFloat(), mBorderRect.width() - paddingRight, mBorderRect.height() - paddingBottom)

        if (!mBorderOverlay) {
            mDrawableRect.inset(borderWidth.toFloat(), borderWidth.toFloat())
        }
        // For the 168x168 rect above with extra 1, the image radius is 84, which meets the inner
        // edge of the 16 px stroke.
        mDrawableRadius = Math.min(mDrawableRect.height() / 2.0f, mDrawableRect.width() / 2.0f) * mRadiusExtra

        calculatePath(width, height)

        // Shadow layers need a software layer. The shadow goes on the border paint when there is a
        // border, otherwise on the fill paint, with a blur of mBorderRadius / 8, e.g. 92 / 8 =
        // 11.5.
        if (mShadow && !isInEditMode) {
            if (borderWidth > 0) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, mBorderPaint)
                mBorderPaint.setShadowLayer(mBorderRadius / 8, 0f, 0f, GlobalParameters.COLOR_BLACK_SHADOW)
            } else {
                setLayerType(View.LAYER_TYPE_SOFTWARE, mFillPaint)
                mFillPaint.setShadowLayer(mBorderRadius / 8, 0f, 0f, GlobalParameters.COLOR_BLACK_SHADOW)
            }
        }

        // Must follow the mDrawableRect and bitmap size updates above, since the matrix is
        // computed from them.
        updateShaderMatrix()
        invalidate()
    }

    fun setTouchFeedback(isFeedback : Boolean) {
        mTouchFeedback = isFeedback
    }


    /**
     * Builds two pointy-top hexagons centered in the view, each traced from the bottom vertex
     * through the left, top and right vertices.
     */
    private fun calculatePath(w: Int, h: Int) {
        hexagonBorderPath = Path()
        hexagonPath = Path()

        // Integer division comes before the 0.95 factor: for 201x300, min / 2 = 100, so halfDimen
        // is 95.
        val halfDimen = Math.min(w, h) / 2 * 0.95f
        // Half the hexagon's width, sqrt(3) / 2 times the center-to-vertex distance, e.g. about
        // 82.3 for 95.
        val dx = (Math.sqrt(3.0) * halfDimen / 2).toFloat()
        val center_x = (w / 2).toFloat()
        val center_y = (h / 2).toFloat()
        hexagonBorderPath.moveTo(center_x, center_y + halfDimen)
        hexagonBorderPath.lineTo(center_x - dx, center_y + halfDimen / 2)
        hexagonBorderPath.lineTo(center_x - dx, center_y - halfDimen / 2)
        hexagonBorderPath.lineTo(center_x, center_y - halfDimen)
        hexagonBorderPath.lineTo(center_x + dx, center_y - halfDimen / 2)
        hexagonBorderPath.lineTo(center_x + dx, center_y + halfDimen / 2)
        hexagonBorderPath.close()

        // Image hexagon: scaled by the radius factor and reduced by the border width.
        val halfDimenForOuterRect = halfDimen * mRadiusExtra - borderWidth
        // For halfDimen 95, extra 1 and border 16, the image hexagon's vertex distance is 79.
        val dxForOuterRect = (Math.sqrt(3.0) * halfDimenForOuterRect / 2).toFloat()
        hexagonPath.moveTo(center_x, center_y + halfDimenForOuterRect)
        hexagonPath.lineTo(center_x - dxForOuterRect, center_y + halfDimenForOuterRect / 2)
        hexagonPath.lineTo(center_x - dxForOuterRect, center_y - halfDimenForOuterRect / 2)
        hexagonPath.lineTo(center_x, center_y - halfDimenForOuterRect)
        hexagonPath.lineTo(center_x + dxForOuterRect, center_y - halfDimenForOuterRect / 2)
        hexagonPath.lineTo(center_x + dxForOuterRect, center_y + halfDimenForOuterRect / 2)
        hexagonPath.close()
    }

    /**
     * Center-crop: scales the bitmap until it covers mDrawableRect, then centers it so the
     * overflow is cut equally on both sides.
     */
    private fun updateShaderMatrix() {

        var dx = 0f
        var dy = 0f

        mShaderMatrix.set(null)

        var scale: Float

        // Compares aspect ratios by cross-multiplying. Example: a 400x200 bitmap in a 168x168 rect
        // gives 67200 > 33600, so it is wider than the rect.
        if (mBitmapWidth * mDrawableRect.height() > mDrawableRect.width() * mBitmapHeight) {
            // Wider bitmaps fit the height and overflow sideways: scale 0.84 gives width 336 and
            // dx = (168 - 336) / 2 = -84.
            scale = mDrawableRect.height() / mBitmapHeight.toFloat()
            dx = (mDrawableRect.width() - mBitmapWidth * scale) * 0.5f
        } else {
            scale = mDrawableRect.width() / mBitmapWidth.toFloat()
            dy = (mDrawableRect.height() - mBitmapHeight * scale) * 0.5f
        }

        mShaderMatrix.setScale(scale, scale)

        // center the scaled bitmap inside the drawable rect
        mShaderMatrix.postTranslate((dx + 0.5f).toInt() + mDrawableRect.left, (dy + 0.5f).toInt() + mDrawableRect.top)

        if (mBitmapShader != null) mBitmapShader?.setLocalMatrix(mShaderMatrix)
    }

    /**
     * value matches the integer stored in the image_type attribute.
     */
    enum class BorderImageType(val value: Int) {
        CIRCLE(0),
        ROUNDED_RECT(1),
        HEXAGON(2);

        companion object {
            /**
             * Linear search over the constants; any unmatched value returns CIRCLE.
             */
            fun getTypeFromValue(value: Int): BorderImageType {
                for (i in 0..(BorderImageType.values().size - 1)) {
                    if (BorderImageType.values()[i].value == value) {
                        return BorderImageType.values()[i]
                    }
                }
                return BorderImageType.CIRCLE
            }
        }
    }

}
