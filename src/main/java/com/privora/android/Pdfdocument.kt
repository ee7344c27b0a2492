package com.privora.android

import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDColor
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDDeviceRGB
import java.io.File
import kotlin.text.Charsets

/**
 * Unpacks a 0xRRGGBB value into RGB floats from 0 to 1; any bits above the low 24 are ignored. For
 * example, 0xFF8000 gives (1.0, about 0.502, 0.0).
 */
fun convertXojoColorToPDColor(value: Int): PDColor{
    var rgb: Int = value
    var rf = ((rgb shr 16) and 0xFF).toFloat() / 255.0f
    var gf = ((rgb shr 8) and 0xFF).toFloat() / 255.0f
    var bf = ((rgb shr 0) and 0xFF).toFloat() / 255.0f
    return PDColor(floatArrayOf(rf, gf, bf), PDDeviceRGB.INSTANCE)
}

fun isPDF(file: File):Boolean{


    if (!file.exists() || !file.isFile) {
        return false
    }

    file.inputStream().use { fis ->
        val header = ByteArray(5)
        val read = fis.read(header)
        // A file shorter than the five header bytes cannot carry the signature, so it is not a
        // PDF.
        if (read < 5) return false

        // PDF files start with the ASCII sequence "%PDF-"
        val startsWithPDF = String(header, Charsets.US_ASCII) == "%PDF-"

        return startsWithPDF
    }


}

// Converts a rectangle given from the top-left corner into PDF coordinates, whose origin is bottom-left
private fun PDPage.topLeftRect(x: Float, y: Float, width: Float, height: Float): PDRectangle {
    // Flips y against the media box height. For example, on a 792-high page, y 10 and height 100
    // give a bottom edge at 682.
    return PDRectangle(x, mediaBox.height - y - height, width, height)
}

private fun PDPage.topLeftRect(x: xojonumber, y: xojonumber, width: xojonumber, height: xojonumber): PDRectangle {
    return topLeftRect(x.toFloat(), y.toFloat(), width.toFloat(), height.toFloat())
}
