package com.privora.android

import java.io.File

open class pdfdocument {
    /**
     * Each value must stay distinct, since invoke returns the first entry that matches.
     */
    enum class pagesizes(val value: xojonumber): _EnumInteger {
        letter(com.privora.android.invoke(0)),
        legal(com.privora.android.invoke(1)),
        tabloid(com.privora.android.invoke(2)),
        a4(com.privora.android.invoke(3)),
        a3(com.privora.android.invoke(4)),
        a5(com.privora.android.invoke(5));

        override fun IntegerValue(): xojonumber = value
        companion object {
            /**
             * Throws NoSuchElementException when no entry's value equals the argument; there is no
             * fallback size.
             */
            operator fun invoke(value: xojonumber): pagesizes = entries.first { it.value == value }
        }
    }

    /**
     * Sealed, so a when over page items can be exhaustive, and any new item type must be handled
     * there.
     */
    sealed interface PDFPageItem

    private data class Line constructor(val reference: pdfline) : PDFPageItem

    private data class Markup constructor(val x: Float, val y: Float, val width: Float, val height: Float, val description: String, val markupColor: Int, val type: pdfannotation.markuptypes): PDFPageItem

    private data class LinkArea constructor(val url: String, val x: Float, val y: Float, val width: Float, val height: Float): PDFPageItem

    private data class LinkToPDFArea constructor(val file: folderitem, val x: Float, val y: Float, val width: Float, val height: Float): PDFPageItem

    private data class GoToPageArea constructor(val targetPage: Int, val x: Float, val y: Float, val width: Float, val height: Float, val x1: Float, val y1: Float): PDFPageItem

    private data class EmbeddedFile constructor(val file: File, val x: Float, val y: Float, val width: Float, val height: Float, val description: String): PDFPageItem

}
