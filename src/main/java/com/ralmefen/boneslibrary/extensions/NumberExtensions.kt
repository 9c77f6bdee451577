/*
 * Converts numbers to pixels using the system display metrics rather than a specific Context. The
 * file also adds clamping and short Int/Float conversions.
 */
package com.ralmefen.boneslibrary.extensions

import android.content.res.Resources

/** Use these only for running in runtime */
val Int.dp: Float
    get() = (this * Resources.getSystem().displayMetrics.density)

val Float.dp: Float
    get() = (this * Resources.getSystem().displayMetrics.density)

val Int.sp: Float
    get() = (this * Resources.getSystem().displayMetrics.scaledDensity)

val Float.sp: Float
    get() = (this * Resources.getSystem().displayMetrics.scaledDensity)

fun getDps(value: Float): Float {
    return value.dp
}

/**
 * A null bound leaves that side open. For example, 5f.clamp(max = 3f) makes actualMin 5, then 5 >
 * 3 returns 3.
 */
fun Float.clamp(
    min: Float? = null,
    max: Float? = null
): Float {

    val actualMin = min ?: this
    val actualMax = max ?: this

    return when {
        this < actualMin -> min ?: this
        this > actualMax -> max ?: this
        else -> this
    }
}

val Int.f
    get() = toFloat()

/**
 * toInt truncates toward zero, so 2.9f gives 2 and -2.9f gives -2.
 */
val Float.i
    get() = toInt()
