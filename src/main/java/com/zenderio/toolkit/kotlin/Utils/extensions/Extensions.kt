package com.zenderio.toolkit.kotlin.Utils.extensions

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import androidx.annotation.AnimRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.zenderio.toolkit.kotlin.Global.Constants
import com.zenderio.toolkit.kotlin.Global.ToolkitApp
import java.security.MessageDigest
import java.util.Calendar
import java.util.Date

// region Application

/**
 * The application context set by ToolkitAppClass.init.
 */
val applicationContext: Context
    get() = ToolkitApp.context

/**
 * JvmName avoids a JVM name clash with the property getter, which already compiles to
 * getApplicationContext.
 */
@JvmName("applicationContextOf")
fun getApplicationContext(): Context = applicationContext

/**
 * The constants the application supplied to ToolkitAppClass.
 */
val applicationConstants: Constants
    get() = ToolkitApp.constants

// endregion

// region Screen

val screenWidthPixels: Int
    get() = Resources.getSystem().displayMetrics.widthPixels

/**
 * Read from system resources, so no context or view is needed.
 */
val screenHeightPixels: Int
    get() = Resources.getSystem().displayMetrics.heightPixels

/**
 * Renamed for the JVM, since the property getter already takes the name getScreenWidthPixels.
 */
@JvmName("screenWidthPixelsOf")
fun getScreenWidthPixels(): Int = screenWidthPixels

@JvmName("screenHeightPixelsOf")
fun getScreenHeightPixels(): Int = screenHeightPixels

/**
 * This value in dp, as pixels.
 */
fun Float.getPx(): Float = this * Resources.getSystem().displayMetrics.density

/**
 * This value in pixels, as dp.
 */
fun Int.getDp(): Int = (this / Resources.getSystem().displayMetrics.density).toInt()

// endregion

// region Network

/**
 * True when the active network is connected.
 */
@Suppress("DEPRECATION")
val Context.isOnline: Boolean
    get() = (getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo?.isConnected == true

/**
 * Both functions would compile to the same isOnline(Context) as the property getter, so each gets
 * its own JVM name.
 */
@JvmName("isContextOnline")
fun Context.isOnline(): Boolean = isOnline

@JvmName("isOnlineContext")
fun isOnline(context: Context): Boolean = context.isOnline

// endregion

// region Validity

/**
 * Text is valid when it is neither null nor blank.
 */
val CharSequence?.valid: Boolean
    get() = !isNullOrBlank()

fun CharSequence?.valid(): Boolean = valid

/**
 * A collection or an array is valid when it is neither null nor empty.
 */
fun Collection<*>?.valid(): Boolean = !isNullOrEmpty()

/**
 * An empty array is invalid even though it is not null.
 */
fun Array<*>?.valid(): Boolean = !isNullOrEmpty()

/**
 * Text, collections and arrays as above; any other value is valid when it is not null.
 */
fun valid(value: Any?): Boolean = when (value) {
    is CharSequence -> value.valid
    is Collection<*> -> value.valid()
    is Array<*> -> value.valid()
    else -> value != null
}

/**
 * The text as an Int, or [default] when it is null or not a number.
 */
fun String?.parseInt(default: Int): Int = this?.toIntOrNull() ?: default

// endregion

// region Text and dates

/**
 * Lowercase hex MD5 digest of the UTF-8 bytes of this text.
 */
fun String.md5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }

/**
 * True when this moment has passed.
 */
val Date.isExpired: Boolean
    get() = before(Date())

/**
 * Compares calendar days in the default time zone, not a 24-hour span: 23:59 today is still today.
 */
fun Date.isToday(): Boolean = isDaysFromToday(0)

fun Date.isTomorrow(): Boolean = isDaysFromToday(1)

private fun Date.isDaysFromToday(days: Int): Boolean {
    // Calendar.add rolls over the year, so the day after 31 December is 1 January of the next
    // year.
    val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, days) }
    val date = Calendar.getInstance().apply { time = this@isDaysFromToday }
    // The year must match too, because a day of year repeats every year.
    return date.get(Calendar.YEAR) == day.get(Calendar.YEAR) &&
            date.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)
}

// endregion

// region Threads

/**
 * Runs [block] on the main thread after [ms] milliseconds.
 */
fun wait(ms: Int, block: () -> Unit) {
    // A new handler on the main looper, so block runs on the main thread whichever thread calls
    // this.
    Handler(Looper.getMainLooper()).postDelayed({ block() }, ms.toLong())
}

// endregion

// region Views

fun View.makeGone() {
    visibility = View.GONE
}

fun View.makeVisible() {
    visibility = View.VISIBLE
}

/**
 * Tints the background with a colour value; [context] is not needed for that and may be omitted.
 */
@Suppress("UNUSED_PARAMETER")
fun View.backgroundTintColor(@ColorInt color: Int, context: Context? = null) {
    // Replaces any earlier tint list with one colour for every state.
    ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(color))
}

/**
 * Tints the background with a colour resource, resolved with [context] or else the view's own.
 */
fun View.backgroundTintRes(@ColorRes color: Int, context: Context? = null) {
    // A context passed in may resolve the colour with a different theme than the view's own.
    backgroundTintColor(ContextCompat.getColor(context ?: this.context, color))
}

fun Context.getColorFromResource(@ColorRes color: Int): Int = ContextCompat.getColor(this, color)

fun Context.loadAnimation(@AnimRes animation: Int): Animation = AnimationUtils.loadAnimation(this, animation)

/**
 * Does nothing when the input method service is unavailable.
 */
fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Falls back to the decor view so that a window token is found even when nothing has focus.
 */
fun Activity.hideKeyboard() {
    (currentFocus ?: window.decorView).hideKeyboard()
}

fun Fragment.hideKeyboard() {
    // Does nothing when the fragment is not attached to an activity.
    activity?.hideKeyboard()
}

// endregion

// region Fragments

/**
 * Sets the fragment's arguments from key-value pairs and returns the fragment.
 */
fun <T : Fragment> T.withArguments(vararg arguments: Pair<String, Any?>): T = apply {
    // Replaces any earlier arguments. bundleOf throws for a value type that a Bundle cannot hold.
    this.arguments = bundleOf(*arguments)
}

// endregion
