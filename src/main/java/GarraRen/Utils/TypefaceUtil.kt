/*
 * Replaces a static field of Typeface, found by name through reflection, with a typeface loaded
 * from an asset file, and swallows any failure.
 */
package GarraRen.Utils

import android.content.Context
import android.graphics.Typeface

class TypefaceUtil {


    fun overridefonts(context: Context, defaultFontToOverride: String, customFontFileNameInAssets: String) {
        try {
            val customFontTypeface = Typeface.createFromAsset(context.assets, customFontFileNameInAssets)

            val defaultFontTypefaceField = Typeface::class.java.getDeclaredField(defaultFontToOverride)
            defaultFontTypefaceField.isAccessible = true
            // The null receiver works only for a static field; an instance field throws here and
            // the catch discards it.
            defaultFontTypefaceField.set(null, customFontTypeface)
        } catch (e: Exception) {



        }

    }


}
