/*
 * Top-level helpers shared across the app: accessors that forward to AppClass, a cached screen
 * size, color math on packed ARGB Ints, and fade animations on Views. The color checks read
 * channels through android.graphics.Color. isLinkColorDark passes through calculateContrast, which
 * calls calculateLuminance once for each color. fadeIn and fadeOut record the view's scale before
 * animating. Both the cancel and end callbacks restore that scale along with the target alpha, so
 * a later call starts from the recorded scale.
 */
package com.zenderio.mia.Utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Color
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.OvershootInterpolator

import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.Application.SessionManager
import com.zenderio.mia.Data.Config

import com.zenderio.toolkit.kotlin.Utils.extensions.screenHeightPixels
import com.zenderio.toolkit.kotlin.Utils.extensions.screenWidthPixels

import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * This getter reads AppClass.config again on every access. The two vals below are read only once,
 * when the file's properties are first initialized.
 */
val config: Config get() = AppClass.config
val deviceID = AppClass.deviceID
val sessionManager: SessionManager = AppClass.sessionManager

/**
 * The screen size is computed on first access and then cached for as long as the class stays
 * loaded.
 */
val screenWidthPixelsLazy by lazy { screenWidthPixels }
val screenHeightPixelsLazy by lazy { screenHeightPixels }

/**
 * Computes a weighted luma from 0 to 1 and ignores alpha. The color counts as bright when luma is
 * above 0.8: white gives b = 0, so true, while 0x808080 gives about 0.502, so false.
 */
fun Int.isColorBright(): Boolean {
    val brightness =
        (0.299 * Color.red(this) + 0.587 * Color.green(this) + 0.114 * Color.blue(this)) / 255
    val b = 1 - brightness
    return b < 0.2
}


/**
 * Integer.toHexString drops leading zeros. A 6-digit result, which occurs when the alpha byte is
 * zero, gets an ff prefix. Without alpha, 8 digits lose the first 2 and 4 digits lose the first 1.
 * For example, 0xFF336699 with withAlpha false gives #336699.
 */
fun Int.toHexString(withAlpha: Boolean = true): String {
    return try {
        var hex = Integer.toHexString(this)
        if (hex.length == 6) hex = "ff$hex"
        if (!withAlpha)
            hex = when (hex.length) {
                4 -> {
                    hex.substring(1)
                }
                8 -> {
                    hex.substring(2)
                }
                else -> hex
            }
        "#$hex"
    } catch (e: Exception) {
        // Any exception falls back to opaque black.
        LogUtil.log("COLOR set Exception", e.message)
        "#000000"
    }
}

fun View.fadeIn(
    finalAlpha: Float = 1f,
    duration: Long = 400L,
    startScale: Float? = null,
    finished: (() -> Unit)? = null,
) {
    // The original scale is captured before any startScale shrink, so the listener can restore it.
    val X = scaleX
    val Y = scaleY
    val fadeAn = animate().alpha(finalAlpha).setDuration(duration)
        .setListener(object : AnimatorListenerAdapter() {

            override fun onAnimationCancel(animation: Animator) {
                scaleX = X
                scaleY = Y
                alpha = finalAlpha
            }

            override fun onAnimationEnd(animation: Animator) {
                scaleX = X
                scaleY = Y
                alpha = finalAlpha
                finished?.invoke()
            }
        })
    // This check must run before the visibility change below, which would make it false.
    if (startScale != null && this.visibility != View.VISIBLE) {
        scaleX *= startScale
        scaleY *= startScale
        fadeAn.scaleX(X)
        fadeAn.scaleY(Y)
        fadeAn.interpolator = OvershootInterpolator()
    }
    if (visibility != View.VISIBLE) {
        alpha = 0f
        visibility = View.VISIBLE
    }
    fadeAn.start()
}

/**
 * The view is hidden (GONE or INVISIBLE) only on normal end, and finished runs only then. A cancel
 * restores scale and alpha but leaves visibility as it was.
 */
fun View.fadeOut(
    toGone: Boolean = true,
    finalAlpha: Float = 0f,
    duration: Long = 300L,
    scaleFactor: Float? = null,
    finished: (() -> Unit)? = null,
) {
    val x = scaleX
    val y = scaleY
    val fadeAn = animate().alpha(finalAlpha).setDuration(duration)
        .setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
                scaleX = x
                scaleY = y
                alpha = finalAlpha
            }

            override fun onAnimationEnd(animation: Animator) {
                visibility = if (toGone) View.GONE else View.INVISIBLE
                scaleX = x
                scaleY = y
                alpha = finalAlpha
                finished?.invoke()
            }
        })

    // The animation shrinks or grows the view toward its current scale times scaleFactor. The end
    // callback then resets the scale to the original.
    if (scaleFactor != null) {
        fadeAn.scaleX(scaleX * scaleFactor)
            .scaleY(scaleY * scaleFactor)
    }
    fadeAn.start()
}

/**
 * Uses black as the reference background when luma is above 0.5, and white otherwise. Returns
 * whether textColor reaches a contrast ratio of at least 4.5 against it. For example, a white
 * receiver with white text gives (1+0.05)/(0+0.05) = 21, so true.
 */
fun Int.isLinkColorDark(textColor: Int): Boolean {
    val brightness = (0.299 * Color.red(this) + 0.587 * Color.green(this) + 0.114 * Color.blue(this)) / 255
    val b = 1 - brightness
    val backColor: Int = when {
        b < 0.5 -> {
            Color.BLACK
        }
        else -> {
            Color.WHITE
        }
    }
    val contrast = calculateContrast(textColor, backColor)
    return contrast >= 4.5
}

/**
 * Divides the lighter luminance by the darker, each plus 0.05, so the result runs from 1 to 21
 * whatever the argument order.
 */
private fun calculateContrast(color1: Int, color2: Int): Double {
    val luminance1 = calculateLuminance(color1)
    val luminance2 = calculateLuminance(color2)
    return (max(luminance1, luminance2) + 0.05) / (min(luminance1, luminance2) + 0.05)
}

/**
 * Linearizes each channel, using a straight segment at or below 0.03928 and a power curve above
 * it. Then weights the channels into a luminance from 0 to 1.
 */
private fun calculateLuminance(color: Int): Double {
    val r = Color.red(color) / 255.0
    val g = Color.green(color) / 255.0
    val b = Color.blue(color) / 255.0

    val R = if (r <= 0.03928) r / 12.92 else ((r + 0.055) / 1.055).pow(2.4)
    val G = if (g <= 0.03928) g / 12.92 else ((g + 0.055) / 1.055).pow(2.4)
    val B = if (b <= 0.03928) b / 12.92 else ((b + 0.055) / 1.055).pow(2.4)

    return 0.2126 * R + 0.7152 * G + 0.0722 * B
}

/**
 * Each RGB channel is multiplied by dimFactor and truncated, while alpha is kept. For example, 255
 * × 0.3 = 76.5 becomes 76.
 */
fun Int.dimColor(dimFactor: Float): Int {
    val red = (Color.red(this) * dimFactor).toInt()
    val green = (Color.green(this) * dimFactor).toInt()
    val blue = (Color.blue(this) * dimFactor).toInt()
    val alpha = Color.alpha(this)
    return Color.argb(alpha, red, green, blue)
}

/**
 * HSV value is the largest channel divided by 255. So 0x7F0000 (about 0.498) is dim, and 0x800000
 * (about 0.502) is not.
 */
fun Int.isDimColor(): Boolean {
    val hsv = FloatArray(3)
    Color.RGBToHSV(Color.red(this), Color.green(this), Color.blue(this), hsv)
    return hsv[2] < 0.5f
}
