package com.dalvator.common.utils

import android.graphics.Color

object ColorUtils {

    /**
     * Parses a colour as the server writes it: "#RRGGBB", or "#RRGGBBAA" with the alpha last
     * (Android puts it first), into a colour int.
     */
    fun parseFromServer(colour: String): Int {
        val hex = colour.removePrefix("#")
        return if (hex.length == 8) {
            // "#FF000080" becomes "#80FF0000": the last two digits move to the front.
            Color.parseColor("#" + hex.substring(6) + hex.substring(0, 6))
        } else {
            // Six digits, or any other length, go to Color.parseColor as they are, which throws on
            // a bad string.
            Color.parseColor("#$hex")
        }
    }
}
