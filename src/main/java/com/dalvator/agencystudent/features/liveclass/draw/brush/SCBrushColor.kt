/*
 * Wraps a brush colour given as an eight-digit ARGB hex string and keeps the parsed colour int
 * alongside the text. Instances compare and hash by that int, so palette entries with the same
 * digits are equal even when their case differs. Colours that arrive as RGBA text go through of(),
 * which uses safeColorParse and rgba2argb to move the alpha byte to the front. reverseARGB moves
 * it back to the end.
 */
package com.dalvator.agencystudent.features.liveclass.draw.brush

import android.graphics.Color

data class SCBrushColor constructor(val hexString: String) {
    /**
     * Color.parseColor reads the eight digits as alpha, red, green and blue, and throws
     * IllegalArgumentException on text it cannot parse, so a bad hexString makes construction
     * fail. This field is mutable, and equals and hashCode both read it.
     */
    var color: Int = Color.parseColor("#" + hexString)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        // Only the parsed int is compared, never hexString: "ff0000ff" equals "FF0000FF", and
        // SCBrushColor0 equals SCBrushColorBlack.
        return if (other is SCBrushColor) {
            other.color == color
        } else false
    }

    override fun hashCode(): Int {
        var result = 17
        result = 31 * result + color.hashCode()
        return result
    }

    override fun toString(): String {
        return hexString
    }

    companion object {
        /**
         * The input is RGBA, and input of the wrong length becomes opaque black. For example,
         * "FF000080" becomes "80FF0000".
         */
        fun of(sourceColor: String): SCBrushColor {
            return SCBrushColor(sourceColor.safeColorParse())
        }

        val SCBrushColorClear = SCBrushColor("00000000")
        val SCBrushColorRed = SCBrushColor("FFFF0000")
        val SCBrushColorBlue = SCBrushColor("FF0000FF")
        val SCBrushColorBlack = SCBrushColor("FF000000")

        val SCBrushColorPointerRed = SCBrushColor("FEFF0000")
        val SCBrushColorPointerGreen = SCBrushColor("FE00FF00")
        val SCBrushColorPointerBlue = SCBrushColor("FE0000FF")
        val SCBrushColorPointerYellow = SCBrushColor("FEFFDE00")
        val SCBrushColorPointerRedArrow = SCBrushColor("FDFF0000")
        val SCBrushColorPointerWhiteArrow = SCBrushColor("FEFFFFFF")
        val SCBrushColorPointerWhiteHand = SCBrushColor("FDFFFFFF")
        val SCBrushColorPointerOrangePen = SCBrushColor("FEFF7F00")

        val SCBrushColorHighLightYellow = SCBrushColor("7FFFF500")
        val SCBrushColorHighLightGreen = SCBrushColor("7F00FF00")
        val SCBrushColorHighLightRed = SCBrushColor("7FFF4681")

        val SCBrushColor0 = SCBrushColor("FF000000")
        val SCBrushColor1 = SCBrushColor("FFFF0000")
        val SCBrushColor2 = SCBrushColor("FFFF7C00")
        val SCBrushColor3 = SCBrushColor("FFFFC20F")
        val SCBrushColor4 = SCBrushColor("FF45E645")
        val SCBrushColor5 = SCBrushColor("FF841EFF")
        val SCBrushColor6 = SCBrushColor("FF00D0FF")
        val SCBrushColor7 = SCBrushColor("FF3A78E6")
        val SCBrushColor8 = SCBrushColor("FFED00CD")
        val SCBrushColor9 = SCBrushColor("FF439F00")
        val SCBrushColor10 = SCBrushColor("FFD2D2D2")
        val SCBrushColor11 = SCBrushColor("FFFFFFFF")
        val SCBrushColor12 = SCBrushColor("7FFF6363")
        val SCBrushColor13 = SCBrushColor("7FFF22EC")
        val SCBrushColor14 = SCBrushColor("7FFFF400")
        val SCBrushColor15 = SCBrushColor("7F5CFF17")
        val SCBrushColor16 = SCBrushColor("7F34FFE9")
    }
}

/**
 * Turns ARGB into RGBA by moving the first two characters to the end: "7FFFF500" becomes
 * "FFF5007F".
 */
fun SCBrushColor.reverseARGB(): String {
    return this.hexString.substring(2) + this.hexString.substring(0, 2)
}

fun String.rgba2argb(): String {
    return this.substring(6) + this.substring(0, 6)
}

/**
 * Only the length is checked: an eight-character string is rotated whatever its characters are,
 * and anything else yields the default.
 */
fun String.safeColorParse(defaultColorHexString: String = "FF000000"): String {
    if (isNotEmpty() && length == 8) {
        try {
            return rgba2argb()
        } catch (e: Exception) {
            return defaultColorHexString
        }
    } else {
        return defaultColorHexString
    }
}
