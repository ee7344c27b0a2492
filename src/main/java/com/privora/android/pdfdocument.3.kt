package com.privora.android

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.text.TextPaint
import java.io.OutputStream
import org.json.JSONArray
import org.json.JSONObject

public open class pdfdocument() {
  @XojoIntrospection(OrigName = "Subject", OrigType = "String")
  open var subject: xojostring = ""

  @XojoIntrospection(OrigName = "Title", OrigType = "String")
  open var title: xojostring = ""

  @XojoIntrospection(OrigName = "Keywords", OrigType = "String")
  open var keywords: xojostring = ""

  @XojoIntrospection(OrigName = "Graphics", OrigType = "PDFGraphics", Computed = true, CanWrite = false)
  open val graphics: pdfgraphics = pdfgraphics(this)

  @XojoIntrospection(OrigName = "Permissions", OrigType = "PDFPermissions")
  open var permissions: pdfpermissions? = null

  @XojoIntrospection(OrigName = "Language", OrigType = "String")
  open var language: xojostring = ""

  private var mAntiAliased: Boolean = false

  private var mDrawingColor: Int = Color.BLACK

  private var mPenSize: Float = 1f

  private var mCharacterSpacing: Float = 0f

  private var mFont: Typeface? = null

  private var mFontSize: Float = 0f

  private var mItalic: Float = 0f

  private val pages: JSONArray = JSONArray()

  @XojoIntrospection(OrigName = "ViewerOptions", OrigType = "ViewerOptions", Computed = true)
  open var vieweroptions: pdfvieweroptions? = null
    set(value) {
      field = value
      if (value == null) {
        return
      }
      // Each non-null assignment records another marker on the current page. Assigning null only
      // clears the field.
      addObjectToCurrentPage(createObject("ViewerOptions", "value" to true))
    }

  @XojoIntrospection(OrigName = "EmbeddedFonts", OrigType = "Boolean")
  open var embeddedfonts: Boolean = false

  private val brushCache: MutableList<graphicsbrush> = mutableListOf()

  private val fontCache: MutableList<Typeface> = mutableListOf()

  private val imageCache: MutableList<picture> = mutableListOf()

  private val pathCache: MutableList<Path> = mutableListOf()

  private val shadowBrushCache: MutableList<shadowbrush> = mutableListOf()

  private var textPaint: TextPaint? = null

  @XojoIntrospection(OrigName = "Landscape", OrigType = "Boolean", Computed = true)
  open var landscape: Boolean
    get() {
      // Throws NullPointerException when currentpage does not point at an existing page.
      val getCurrentPageObject = getGetCurrentPageObject()!!
      return getCurrentPageObject.getBoolean("landscape")
    }
    set(value) {
      val getCurrentPageObject = getGetCurrentPageObject()!!
      getCurrentPageObject.put("landscape", value)
    }

  @XojoIntrospection(OrigName = "PageCount", OrigType = "Integer", Computed = true, CanWrite = false)
  open val pagecount: xojonumber
    get() = tointeger(pages.length())

  // In landscape the stored width and height are swapped.
  @XojoIntrospection(OrigName = "PageHeight", OrigType = "Double", Computed = true)
  open var pageheight: xojonumber
    get() {
      if (landscape) {
        val getCurrentPageObject = getGetCurrentPageObject()!!
        return getDouble(getCurrentPageObject.getDouble("width"))
      } else {
        val getCurrentPageObject = getGetCurrentPageObject()!!
        return getDouble(getCurrentPageObject.getDouble("height"))
      }
    }
    set(value) {
      // The setter follows the same swap: in landscape, the height is stored under "width".
      if (landscape) {
        val getCurrentPageObject = getGetCurrentPageObject()!!
        getCurrentPageObject.put("width", value)
      } else {
        val getCurrentPageObject = getGetCurrentPageObject()!!
        getCurrentPageObject.put("height", value)
      }
    }

  @XojoIntrospection(OrigName = "PageWidth", OrigType = "Double", Computed = true)
  open var pagewidth: xojonumber
    get() {
      if (landscape) {
        val getCurrentPageObject = getGetCurrentPageObject()!!
        return getDouble(getCurrentPageObject.getDouble("height"))
      } else {
        val getCurrentPageObject = getGetCurrentPageObject()!!
        return getDouble(getCurrentPageObject.getDouble("width"))
      }
    }
    set(value) {
      // In landscape, the width is stored under "height".
      if (landscape) {
        val getCurrentPageObject = getGetCurrentPageObject()!!
        getCurrentPageObject.put("height", value)
      } else {
        val getCurrentPageObject = getGetCurrentPageObject()!!
        getCurrentPageObject.put("width", value)
      }
    }

  private fun createObject(type: String, vararg pairs: kotlin.Pair<String, Any?>): JSONObject {
    val jsonObject = JSONObject()
    jsonObject.put("type", type)
    pairs.forEach {
      // In org.json, putting a null value removes the key, so pairs with a null value do not
      // appear in the object.
      jsonObject.put(it.first, it.second)
    }
    return jsonObject
  }

  // A new page inherits the landscape setting of the current page.
  private fun createPage(width: Double = 612.4, height: Double = 791.0): JSONObject {
    val jsonObject = JSONObject()
    val pageObjects = JSONArray()
    jsonObject.put("objects", pageObjects)
    jsonObject.put("width", width)
    jsonObject.put("height", height)
    // The landscape getter throws when there is no current page, so the very first page defaults
    // to portrait instead of reading it.
    jsonObject.put("landscape", if (pages.length() == 0) false else landscape)
    return jsonObject
  }

  internal fun addNewPage(
    width: Double = 612.4,
    height: Double = 791.0,
    isFirstPage: Boolean = false
  ) {
    // The first page is appended and currentpage is left as it is.
    if (isFirstPage) {
      pages.put(createPage(width, height))
    } else {
      // With a 1-based currentpage, index currentpage is the slot just after the current page.
      // JSONArray.put(index, …) overwrites whatever is already there. Example: with one page and
      // currentpage 1, the new page goes to index 1 and currentpage becomes 2.
      pages.put(currentpage.toInt(), createPage(width, height))
      currentpage = currentpage + 1
    }
  }

  internal fun addNewPage(value: pagesizes, isFirstPage: Boolean = false) {
    // Sizes are in PDF points (1/72 inch). Legal shares the letter width and differs only in
    // height.
    val width = when (value) {
      pagesizes.a3 -> 842.0
      pagesizes.a4 -> 595.4
      pagesizes.a5 -> 419.6
      pagesizes.legal -> 612.4
      pagesizes.letter -> 612.4
      pagesizes.tabloid -> 791.0
    }
    val height = when (value) {
      pagesizes.a3 -> 1190.7
      pagesizes.a4 -> 842.0
      pagesizes.a5 -> 595.4
      pagesizes.legal -> 1009.3
      pagesizes.letter -> 791.0
      pagesizes.tabloid -> 1224.7
    }
    addNewPage(width, height, isFirstPage)
  }

  internal fun addObjectToCurrentPage(obj: JSONObject) {
    // With no valid current page the object is silently dropped, instead of the getter below
    // throwing.
    if (pages.length() > 0 && currentpage.toInt() in 1..pages.length()) {
      val getCurrentPageObject = getGetCurrentPageObject()!!
      val objects = getCurrentPageObject.getJSONArray("objects")
      objects.put(obj)
    }
  }

  /**
   * Equality is decided by indexOf/equals, so equal brushes share one index. The list only grows,
   * so a returned index stays valid for the document's lifetime.
   */
  internal fun cacheBrush(brush: graphicsbrush): Int {
    val existingIndex = brushCache.indexOf(brush)
    return when {
      existingIndex >= 0 -> existingIndex
      else -> {
        brushCache.add(brush)
        brushCache.size - 1
      }
    }
  }

  /**
   * Same indexing rule as cacheBrush: equal fonts share one stable index.
   */
  internal fun cacheFont(font: Typeface): Int {
    val existingIndex = fontCache.indexOf(font)
    return when {
      existingIndex >= 0 -> existingIndex
      else -> {
        fontCache.add(font)
        fontCache.size - 1
      }
    }
  }

  internal fun cacheImage(image: picture): Int {
    val existingIndex = imageCache.indexOf(image)
    return when {
      existingIndex >= 0 -> existingIndex
      else -> {
        imageCache.add(image)
        imageCache.size - 1
      }
    }
  }

  internal fun cachePath(path: Path): Int {
    val existingIndex = pathCache.indexOf(path)
    return when {
      existingIndex >= 0 -> existingIndex
      else -> {
        pathCache.add(path)
        pathCache.size - 1
      }
    }
  }

  internal fun cacheShadowBrush(brush: shadowbrush): Int {
    val existingIndex = shadowBrushCache.indexOf(brush)
    return when {
      existingIndex >= 0 -> existingIndex
      else -> {
        shadowBrushCache.add(brush)
        shadowBrushCache.size - 1
      }
    }
  }

  /**
   * An out-of-range index yields null rather than an exception.
   */
  private fun getCachedBrush(index: Int): graphicsbrush? {
    return if (index in 0 until brushCache.size) {
      brushCache[index]
    } else {
      null
    }
  }

  private fun getCachedFont(index: Int): Typeface? {
    return if (index in 0 until fontCache.size) {
      fontCache[index]
    } else {
      null
    }
  }

  private fun getCachedImage(index: Int): picture? {
    return if (index in 0 until imageCache.size) {
      imageCache[index]
    } else {
      null
    }
  }

  private fun getCachedPath(index: Int): Path? {
    return if (index in 0 until pathCache.size) {
      pathCache[index]
    } else {
      null
    }
  }

  private fun getCachedShadowBrush(index: Int): shadowbrush? {
    return if (index in 0 until shadowBrushCache.size) {
      shadowBrushCache[index]
    } else {
      null
    }
  }

  // The current page number is 1-based.
  private fun getGetCurrentPageObject(): JSONObject? {
    val mIndex = currentpage.toInt()
    return if (mIndex in 1..pages.length()) pages.getJSONObject(mIndex - 1) else null
  }

  private fun saveTo(out: OutputStream) {
    val androidPdfDocument = PdfDocument()
    try {
      val paint = Paint().apply {
        isAntiAlias = mAntiAliased
        color = mDrawingColor
        style = Paint.Style.FILL
        strokeWidth = mPenSize
      }
      textPaint = TextPaint(paint)
      val length = pages.length()
      for (i in 0 until length) {
        val pageData = pages.getJSONObject(i)
        // getInt truncates the stored doubles, so a 612.4 by 791.0 page is output as 612 by 791.
        val pageWidth = pageData.getInt("width")
        val pageHeight = pageData.getInt("height")
        val isLandscape = pageData.getBoolean("landscape")
        // Stored width and height are swapped back for landscape, so the output page matches
        // pagewidth and pageheight as the caller sees them. Page numbers start at 1.
        val pageInfo =
          PdfDocument.PageInfo.Builder(
            if (isLandscape) pageHeight else pageWidth,
            if (isLandscape) pageWidth else pageHeight,
            i + 1
          ).create()
        val page = androidPdfDocument.startPage(pageInfo)
        val canvas = page.canvas
        canvas.apply {
          // The Paint is shared by every page. Only these five fields are reset when a page
          // starts, so anti-aliasing, style and stroke width changed by one page's objects stay in
          // effect on later pages.
          paint.apply {
            letterSpacing = mCharacterSpacing
            color = mDrawingColor
            typeface = mFont
            textSize = mFontSize
            textSkewX = mItalic
            // Copies the reset paint into textPaint so text drawing starts each page from the same
            // state.
            textPaint!!.set(this)
            val objects = pageData.getJSONArray("objects")
            val length1 = objects.length()
            for (j in 0 until length1) {
              val oAction = objects.getJSONObject(j)
              // saveTo replays objects with isTemplate false.
              handleObject(oAction, false, canvas, this)
            }
          }
        }
        // A page must be finished before the next startPage.
        androidPdfDocument.finishPage(page)
      }
      androidPdfDocument.writeTo(out)
    } finally {
      // Runs even if drawing or writeTo throws, so the document is always closed.
      androidPdfDocument.close()
    }
  }

  // Dispatches a recorded page object to its handler by its "type"; unknown types are ignored.
  private fun handleObject(obj: JSONObject, isTemplate: Boolean, canvas: Canvas, paint: Paint) {
    // Throws JSONException if the object has no "type".
    val string = obj.getString("type")
    when (string) {
      "ClipToRectangle" -> handleClipToRectangle(obj, isTemplate, canvas)
      "SaveState" -> handleSaveState(isTemplate, canvas)
      "Italic" -> handleItalic(obj, isTemplate, paint)
      "Rotate" -> handleRotate(obj, isTemplate, canvas)
      "ScaleX" -> handleScaleX(obj, isTemplate, paint)
      "ScaleY" -> handleScaleY(obj, isTemplate, paint)
      "Transparency" -> handleTransparency(obj, isTemplate, paint)
      "ClearRectangle" -> handleClearRectangle(obj, isTemplate, canvas)
      "LineDashOffset" -> handleLineDashOffset(obj, isTemplate)
      "Translate" -> handleTranslate(obj, isTemplate, canvas)
      "AntiAliased" -> handleAntiAliased(obj, isTemplate, paint)
      "DrawRoundRectangle" -> handleDrawRoundRectangle(obj, isTemplate, canvas, paint)
      "ClipToPath" -> handleClipToPath(obj, isTemplate, canvas)
      "DrawLine" -> handleDrawLine(obj, isTemplate, canvas, paint)
      "DrawOval" -> handleDrawOval(obj, isTemplate, canvas, paint)
      "DrawPath" -> handleDrawPath(obj, isTemplate, canvas, paint)
      "DrawText" -> handleDrawText(obj, isTemplate, canvas, paint)
      "FillOval" -> handleFillOval(obj, isTemplate, canvas, paint)
      "FillPath" -> handleFillPath(obj, isTemplate, canvas, paint)
      "DrawingColor" -> handleDrawingColor(obj, isTemplate, paint)
      "DrawTextBlock" -> handleDrawTextBlock(obj, isTemplate, canvas, paint)
      "FillRectangle" -> handleFillRectangle(obj, isTemplate, canvas, paint)
      "Bold" -> handleBold(obj, isTemplate, paint)
      "Font" -> handleFont(obj, isTemplate, paint)
      "MiterLimit" -> handleMiterLimit(obj, isTemplate, paint)
      "Brush" -> handleBrush(obj, isTemplate, paint)
      "ShadowBrush" -> handleShadowBrush(obj, isTemplate, paint)
      "Scale" -> handleScale(obj, isTemplate, canvas)
      "DrawPicture" -> handleDrawPicture(obj, isTemplate, canvas, paint)
      "NextPageWithParameters" -> handleNextPageWithParameters(obj, isTemplate)
      "ResetState" -> handleResetState(isTemplate, paint)
      "Outline" -> handleOutline(obj, isTemplate)
      "CharacterSpacing" -> handleCharacterSpacing(obj, isTemplate, paint)
      "Underline" -> handleUnderline(obj, isTemplate, paint)
      "PenSize" -> handlePenSize(obj, isTemplate, paint)
      "LineDash" -> handleLineDash(obj, isTemplate, paint)
      "LineJoin" -> handleLineJoin(obj, isTemplate, paint)
      "FillRoundRectangle" -> handleFillRoundRectangle(obj, isTemplate, canvas, paint)
      "NextPage" -> handleNextPage(obj, isTemplate)
      "RestoreState" -> handleRestoreState(isTemplate, canvas)
      "LineCap" -> handleLineCap(obj, isTemplate, paint)
      "ViewerOptions" -> handleViewerOptions(obj, isTemplate)
      "DrawRectangle" -> handleDrawRectangle(obj, isTemplate, canvas, paint)
    }
  }

}
