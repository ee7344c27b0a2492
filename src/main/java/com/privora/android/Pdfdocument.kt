/*
 * Page content is stored as JSON objects appended to each page's "objects" array through
 * addObjectToCurrentPage. Links, annotations, markups, lines, callouts and embedded files are
 * queued separately per page in pageItems. save and todata first replay every page's objects
 * through handleObject onto an Android PdfDocument canvas (saveTo). They then reload those bytes
 * with PDFBox (writeTo) to add metadata, page items, transitions, TOC entries, viewer options and
 * permissions. template() replays the same objects with isTemplate true, so each handler emits a
 * comma-separated action instead of drawing, and the jsonitem constructor parses such actions back
 * through graphics. Brushes, fonts, images, paths and shadow brushes live in index-addressed
 * caches that recording and replay share.
 */
package com.privora.android

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDDocumentInformation
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification
import com.tom_roush.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDColor
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDDeviceRGB
import com.tom_roush.pdfbox.pdmodel.interactive.action.PDActionGoTo
import com.tom_roush.pdfbox.pdmodel.interactive.action.PDActionLaunch
import com.tom_roush.pdfbox.pdmodel.interactive.action.PDActionURI
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationFileAttachment
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationText
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageXYZDestination
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.OutputStream
import java.util.GregorianCalendar
import kotlin.jvm.JvmStatic
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlin.text.Charsets
import org.json.JSONArray
import org.json.JSONObject


/**
 * Takes the low 24 bits as 0xRRGGBB and scales each byte to 0..1 for a DeviceRGB colour; anything
 * in the top byte is dropped. Example: 0xFF8000 gives (1.0, 0.502, 0.0).
 */
fun convertXojoColorToPDColor(value: Int): PDColor{
    var rgb: Int = value
    var rf = ((rgb shr 16) and 0xFF).toFloat() / 255.0f
    var gf = ((rgb shr 8) and 0xFF).toFloat() / 255.0f
    var bf = ((rgb shr 0) and 0xFF).toFloat() / 255.0f
    return PDColor(floatArrayOf(rf, gf, bf), PDDeviceRGB.INSTANCE)
}

/**
 * Checks only the first five bytes against the PDF header. A missing path, a directory or a file
 * shorter than five bytes gives false; an IOException from opening or reading is not caught here.
 */
fun isPDF(file: File):Boolean{


    if (!file.exists() || !file.isFile) {
        return false
    }

    file.inputStream().use { fis ->
        val header = ByteArray(5)
        val read = fis.read(header)
        if (read < 5) return false

        // PDF files start with the ASCII sequence "%PDF-"
        val startsWithPDF = String(header, Charsets.US_ASCII) == "%PDF-"

        return startsWithPDF
    }


}

// Converts a rectangle given from the top-left corner into PDF coordinates, whose origin is bottom-left
internal fun topLeftRect(page: PDPage, x: Float, y: Float, width: Float, height: Float): PDRectangle {
    // Example: on a media box 792 high, y 100 and height 50 give a lower-left y of 792 - 100 - 50
    // = 642.
    return PDRectangle(x, page.mediaBox.height - y - height, width, height)
}

/**
 * Same conversion for xojonumber arguments, narrowed to Float first.
 */
internal fun topLeftRect(page: PDPage, x: xojonumber, y: xojonumber, width: xojonumber, height: xojonumber): PDRectangle {
    return topLeftRect(page, x.toFloat(), y.toFloat(), width.toFloat(), height.toFloat())
}

/**
 * Holds the pages as JSON, the per-page item queues, the caches, and the paint state mirrored in
 * the m* fields while a save replays the pages. Every public constructor except the Char one runs
 * the property initializers and then its `constructor` function, which adds the first page.
 */
open class pdfdocument {
    /**
     * Numbered page sizes. invoke maps a number back to its entry and throws
     * NoSuchElementException for a number no entry has; the dimensions themselves come from
     * addNewPage(pagesizes).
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
            operator fun invoke(value: xojonumber): pagesizes = entries.first { it.value == value }
        }
    }

    /**
     * Items queued in pageItems are never seen by handleObject. writePageItemsOnPage adds them to
     * the PDFBox document after the canvas pass, and writePageItems(Int) writes some kinds as
     * template actions. Because the interface is sealed, the `when` over it in getPDRectangle and
     * writePageItems can be exhaustive.
     */
    sealed interface PDFPageItem

    private data class Line constructor(val reference: pdfline) : PDFPageItem

    /**
     * Position and size are top-left page coordinates; markupColor is a 0xRRGGBB int converted by
     * convertXojoColorToPDColor.
     */
    private data class Markup constructor(val x: Float, val y: Float, val width: Float, val height: Float, val description: String, val markupColor: Int, val type: pdfannotation.markuptypes): PDFPageItem

    private data class LinkArea constructor(val url: String, val x: Float, val y: Float, val width: Float, val height: Float): PDFPageItem

    private data class LinkToPDFArea constructor(val file: folderitem, val x: Float, val y: Float, val width: Float, val height: Float): PDFPageItem

    /**
     * targetPage is 0-based (addgotopagearea subtracts 1); x1 and y1 pick the spot on the target
     * page that handleAddGoToPageArea turns into a destination.
     */
    private data class GoToPageArea constructor(val targetPage: Int, val x: Float, val y: Float, val width: Float, val height: Float, val x1: Float, val y1: Float): PDFPageItem

    /**
     * Holds a java.io.File that is read when the PDF is written, not when the item is queued.
     */
    private data class EmbeddedFile constructor(val file: File, val x: Float, val y: Float, val width: Float, val height: Float, val description: String): PDFPageItem


  /**
   * Only a position is kept; getPDRectangle gives every annotation a fixed 50 by 50 box.
   */
  private data class Annotation(val message: String, val x: Float, val y: Float) : PDFPageItem
	private data class Callout(val reference: pdfcallout): PDFPageItem

  /**
   * One JSONObject per page. It holds "objects" (the recorded actions, replayed in order), "width"
   * and "height" in portrait orientation, and "landscape". currentpage indexes it from 1.
   */
  private val pages: JSONArray = JSONArray()

  @XojoIntrospection(OrigName = "Author", OrigType = "String")
  public open var author: xojostring = com.privora.android.invoke("")

  @XojoIntrospection(OrigName = "Compressed", OrigType = "Boolean")
  public open var compressed: kotlin.Boolean = true

  @XojoIntrospection(OrigName = "Creator", OrigType = "String")
  public open var creator: xojostring = com.privora.android.invoke("Xojo")

  /**
   * The setter accepts 1 through pagecount + 1 (value - 1 may equal pages.length()) and throws
   * outofboundsexception otherwise. Each accepted change records a CurrentPage object on the newly
   * current page. handleObject has no branch for that type, so replay skips it.
   */
  public open var currentpage: xojonumber = com.privora.android.invoke(1)
    set(`value`) {
      if (value >= 1L && value.toInt() - 1 <= pages.length()) {
        field = value
        val tmp = createObject("CurrentPage", "value" to value)
        addObjectToCurrentPage(tmp)
        return
      }
      throw outofboundsexception("Invalid page index: $value")
    }

  @XojoIntrospection(OrigName = "EmbeddedFonts", OrigType = "Boolean")
  open var embeddedfonts: Boolean = true

  /**
   * Built with this while the object is constructed. It must stay declared above mFont and
   * mFontSize, because property initializers run in declaration order and those two read its font.
   */
  @XojoIntrospection(OrigName = "Graphics", OrigType = "PDFGraphics", Computed = true, CanWrite = false)
  open val graphics: pdfgraphics = pdfgraphics(this)

  @XojoIntrospection(OrigName = "Keywords", OrigType = "String")
  open var keywords: xojostring = com.privora.android.invoke("")

  @XojoIntrospection(OrigName = "Language", OrigType = "String")
  open var language: xojostring = com.privora.android.invoke("")

  @XojoIntrospection(OrigName = "Permissions", OrigType = "PDFPermissions")
  open var permissions: pdfpermissions? = null

  @XojoIntrospection(OrigName = "Subject", OrigType = "String")
  open var subject: xojostring = com.privora.android.invoke("")

  @XojoIntrospection(OrigName = "Title", OrigType = "String")
  open var title: xojostring = com.privora.android.invoke("")

  /**
   * A non-null value records a ViewerOptions object on the current page, so template() emits the
   * options as an action; null only clears the field. writeTo writes the options themselves.
   */
  @XojoIntrospection(OrigName = "ViewerOptions", OrigType = "ViewerOptions", Computed = true)
  open var vieweroptions: pdfvieweroptions? = null
    set(value) {
      field = value
      if (value == null) {
        return
      }
      addObjectToCurrentPage(createObject("ViewerOptions", "value" to true))
    }

  /**
   * Written into the PDFBox document by writeTo in insertion order.
   */
  private val tocEntries: MutableList<com.privora.android.pdftocentry> =
      ArrayList<com.privora.android.pdftocentry>()

  /**
   * Index-addressed caches. A recorded object stores the index that cacheBrush and its siblings
   * return, and the handlers look the object up again at replay. Nothing here removes entries, so
   * an index stays valid for the document's life.
   */
  private val brushCache: MutableList<com.privora.android.graphicsbrush> =
      ArrayList<com.privora.android.graphicsbrush>()

  private val fontCache: MutableList<android.graphics.Typeface> =
      ArrayList<android.graphics.Typeface>()

  private val imageCache: MutableList<com.privora.android.picture> =
      ArrayList<com.privora.android.picture>()

  private val pathCache: MutableList<android.graphics.Path> = ArrayList<android.graphics.Path>()

  private val shadowBrushCache: MutableList<com.privora.android.shadowbrush> =
      ArrayList<com.privora.android.shadowbrush>()

  /**
   * Created in saveTo from the shared paint and refreshed from it before each text draw, so text
   * uses the current colour, font and style.
   */
  private var textPaint: android.text.TextPaint? = null

  /**
   * The m* fields mirror settings applied during replay. At the start of every page saveTo
   * re-applies spacing, colour, typeface, size and skew from them, so those carry from page to
   * page.
   */
  private var mAntiAliased: kotlin.Boolean = true

  private var mBold: kotlin.Boolean = false

  private var mBrush: android.graphics.Shader? = null

  private var mCharacterSpacing: kotlin.Float = 0.0f

  private var mDrawingColor: kotlin.Int = Int.black

  private var mFont: android.graphics.Typeface? = graphics.mFont?._mFont

  /**
   * Requires graphics to have a font when the document is built; otherwise the !! throws
   * NullPointerException during construction.
   */
  private var mFontSize: kotlin.Float = graphics.mFont!!.size.toFloat()

  /**
   * A skew factor (0 or -0.25 from handleItalic), not a flag.
   */
  private var mItalic: kotlin.Float = 0.0f

  private var mLineCap: android.graphics.Paint.Cap? = null

  private var mLineDashOffset: kotlin.Double = 0.0

  private var mLineJoin: android.graphics.Paint.Join? = null

  private var mMiterLimit: kotlin.Float = 0.0f

  private var mOutline: kotlin.Boolean = false

  private var mPenSize: kotlin.Float = 1.0f

  /**
   * After handleTransparency this holds the paint alpha 0..255, not the percentage that was
   * recorded.
   */
  private var mTransparency: kotlin.Int = 0

  private var mUnderline: kotlin.Boolean = false

  // ScaleX and ScaleY in force while the pages are replayed.
  private var mScaleX: kotlin.Float = 1.0f

  private var mScaleY: kotlin.Float = 1.0f

  /**
   * The shadow brush in force. disableShadow and activateShadow use it to suspend the shadow
   * around picture drawing, and both do nothing while it is null.
   */
  private var cachedShadow: com.privora.android.shadowbrush? = null

  /**
   * Keyed by 0-based page index, because addPageItem subtracts 1 from the 1-based page. The sorted
   * map keeps iteration in page order.
   */
  private val pageItems: MutableMap<kotlin.Int, MutableList<PDFPageItem>> =
      sortedMapOf<kotlin.Int, MutableList<PDFPageItem>>()

  /**
   * Keyed by the 1-based page number exactly as given to transitionat; writePageTransitions
   * subtracts 1 for PDFBox.
   */
  private val pageTransitions: MutableMap<kotlin.Int, com.privora.android.pdftransition> =
      sortedMapOf<kotlin.Int, com.privora.android.pdftransition>()

  /**
   * Filled only while template() runs. Each action is stored under its sequence number ("0", "1",
   * ...) as a one-key object {actionType: "comma,separated,args"}, the shape the jsonitem
   * constructor reads back.
   */
  private val mTemplateActions: jsonitem = jsonitem()

  private var mTemplateActionCount: kotlin.Int = 0

  /**
   * Images for template() grouped under a type key; mTemplateImageCount numbers them from 0.
   */
  private val mTemplateImages: jsonitem = jsonitem()

  private var mTemplateImageCount: kotlin.Int = 0

  /**
   * Message used by every parse* method when an action has the wrong number of arguments.
   */
  private val kInvalidArgumentsCount: String = "PDF Parser: Invalid arguments count."

  /**
   * Reads and writes the current page's own flag. With no valid current page,
   * getGetCurrentPageObject returns null and the !! throws.
   */
  @XojoIntrospection(OrigName = "Landscape", OrigType = "Boolean", Computed = true)
  open var landscape: Boolean
    get() {
      val getCurrentPageObject = getGetCurrentPageObject()!!
      return getCurrentPageObject.getBoolean("landscape")
    }
    set(value) {
      val getCurrentPageObject = getGetCurrentPageObject()!!
      getCurrentPageObject.put("landscape", value)
    }

  @XojoIntrospection(OrigName = "PageCount", OrigType = "Integer", Computed = true, CanWrite = false)
  open val pagecount: xojonumber
    get() = pages.length()()

  // In landscape the stored width and height are swapped.
  @XojoIntrospection(OrigName = "PageHeight", OrigType = "Double", Computed = true)
  open var pageheight: xojonumber
    get() {
      // Example: a Letter page in landscape stores width 612.4 and height 791.0, so pageheight
      // returns 612.4 and pagewidth 791.0.
      if (landscape) {
        val getCurrentPageObject = getGetCurrentPageObject()!!
        return getCurrentPageObject.getDouble("width")()
      } else {
        val getCurrentPageObject = getGetCurrentPageObject()!!
        return getCurrentPageObject.getDouble("height")()
      }
    }
    set(value) {
      // The setter writes the stored key that the getter reads in the same orientation, so a value
      // set and then read comes back unchanged.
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
        return getCurrentPageObject.getDouble("height")()
      } else {
        val getCurrentPageObject = getGetCurrentPageObject()!!
        return getCurrentPageObject.getDouble("width")()
      }
    }
    set(value) {
      if (landscape) {
        val getCurrentPageObject = getGetCurrentPageObject()!!
        getCurrentPageObject.put("height", value)
      } else {
        val getCurrentPageObject = getGetCurrentPageObject()!!
        getCurrentPageObject.put("width", value)
      }
    }


  /**
   * Runs the property initializers but adds no page, so landscape, pagewidth and pageheight have
   * no page to read until one is added.
   */
  public constructor(c: Char) : super()

  @XojoIntrospection(OrigName = "Constructor")
  public constructor() : super() {
    `constructor`()
  }

  @XojoIntrospection(OrigName = "Constructor")
  public constructor(`value`: jsonitem?) : super() {
    `constructor`(`value`)
  }

  @XojoIntrospection(OrigName = "Constructor")
  public constructor(`value`: pagesizes?) : super() {
    `constructor`(`value`)
  }

  @XojoIntrospection(OrigName = "Constructor")
  public constructor(width: xojonumber, height: xojonumber) : super() {
    `constructor`(width, height)
  }

  public fun `constructor`() {
    addNewPage(pagesizes.letter, true)
  }

  /**
   * A Letter page is added before anything is read, so the landscape and size writes below have a
   * current page to land on. A nil jsonitem, or one without a JSON object, then throws
   * nilobjectexception.
   */
  public fun `constructor`(`value`: jsonitem?) {
    addNewPage(pagesizes.letter, true)
    if (`value`?._jsonObj == null) {
      throw nilobjectexception()
    }
    val json = `value`._jsonObj!!
    // The "General", "Document", "Images" and "Actions" sections are fetched with getJSONObject
    // and throw JSONException when absent. The fields inside them use opt*, so a missing field
    // becomes "", false or 0.
    val general = json.getJSONObject("General")
    author = com.privora.android.invoke(general.optString("Author"))
    creator = com.privora.android.invoke(general.optString("Creator"))
    keywords = com.privora.android.invoke(general.optString("Keywords"))
    subject = com.privora.android.invoke(general.optString("Subject"))
    title = com.privora.android.invoke(general.optString("Title"))
    val document = json.getJSONObject("Document")
    compressed = document.optBoolean("Compression")
    embeddedfonts = document.optBoolean("EmbeddedFonts")
    landscape = document.optBoolean("Landscape")
    // optInt drops any fraction, so 612.4 becomes 612, and a missing key gives 0.
    val width = document.optInt("Width")
    val height = document.optInt("Height")
    // The raw stored keys are written, not pagewidth and pageheight, so no landscape swap is
    // applied here.
    getGetCurrentPageObject()!!.put("width", width)
    getGetCurrentPageObject()!!.put("height", height)
    // Every image under every type key is decoded and appended to imageCache in key order;
    // DrawPicture actions refer to images by that cache index. fromPDFJsonData keeps the decoded
    // pixel size as the picture size.
    val images = json.getJSONObject("Images")
    for (type in images.keys()) {
      val obj = images.getJSONObject(type)
      for (name in obj.keys()) {
        imageCache.add(com.privora.android.picture.fromPDFJsonData(decodebase64(com.privora.android.invoke(obj.optString(name))))!!)
      }
    }
    // Text commands carry their text before an _ENDTEXT_ marker, followed by the other arguments
    val textCommandsCandidates = arrayListOf("DrawText",
        "AddAnnotation",
        "AddLinkArea",
        "AddLinkToPDFArea",
        "AddTOCEntry")
    var textCommand: kotlin.Boolean = false
    val actions = json.getJSONObject("Actions")
    for (actionSequence in actions.keys()) {
      val action = actions.getJSONObject(actionSequence)
      for (actionType in action.keys()) {
        val actionContent = action.getString(actionType)
        val arguments: MutableList<String>
        // Chooses between the _ENDTEXT_ split and the plain comma split for this action.
        textCommand = textCommandsCandidates.contains(actionType)
        if (textCommand) {
          // Example: "Hi, you,_ENDTEXT_,10.0,20.0,0.0,false" splits into "Hi, you," and
          // ",10.0,20.0,0.0,false". The empty field before the first comma is dropped and the text
          // loses its trailing comma, giving ["Hi, you", "10.0", "20.0", "0.0", "false"], so
          // commas inside the text survive.
          val textCommandParts = actionContent.toString().split("_ENDTEXT_")
          var textParam = textCommandParts[1].split(",").toMutableList()
          if (textParam.isNotEmpty()) {
            textParam = textParam.drop(1).toMutableList()
          }
          textParam.add(0, textCommandParts[0].substring(0, textCommandParts[0].length - 1))
          arguments = textParam
        } else {
          // Every other action is split at each comma, so its values cannot contain commas. An
          // empty value gives the one-element list [""].
          arguments = actionContent.split(",").toMutableList()
        }
        // Each action is replayed through graphics or a parse* method, and an action type with no
        // branch is skipped. The order of the Actions keys matters: a CurrentPage action changes
        // the page that later recorded objects are appended to.
        when (actionType) {
          "Bold" -> parseBold(arguments)

          "CharacterSpacing" -> parseCharacterSpacing(arguments)

          "Color" -> parseDrawingColor(arguments)

          "CurrentPage" -> parseCurrentPage(arguments)

          "LineDash" -> parseLineDash(arguments)

          "DashPhase" -> parseLineDashOffset(arguments)

          "LineJoin" -> parseLineJoin(arguments)

          "LineCap" -> parseLineCap(arguments)

          "MiterLimit" -> parseMiterLimit(arguments)

          "NextPage" -> graphics.nextpage()

          "NextPageWithParameters" -> parseNextPageWithParameters(arguments)

          "DrawLine" -> parseDrawLine(arguments)

          "DrawOval" -> parseDrawOval(arguments)

          "DrawPicture" -> parseDrawPicture(arguments)

          "DrawRectangle" -> parseDrawRectangle(arguments)

          "RestoreState" -> graphics.restorestate()

          "DrawRoundRectangle" -> parseDrawRoundRectangle(arguments)

          "DrawText" -> parseDrawText(arguments)

          "AddLinkArea" -> parseAddLinkArea(arguments)

          "AddLinkToPDFArea" -> parseAddLinkToPDFArea(arguments)

          "AddGoToPageArea" -> parseAddGoToPageArea(arguments)

          "FillOval" -> parseDrawOval(arguments, true)

          "FillRectangle" -> parseDrawRectangle(arguments, true)

          "Italic" -> parseItalic(arguments)

          "PenSize" -> parsePenSize(arguments)

          "FillRoundRectangle" -> parseDrawRoundRectangle(arguments, true)

          "Outline" -> parseOutline(arguments)

          "RotationAngle" -> parseRotate(arguments)

          "SaveState" -> graphics.savestate()

          "Scale" -> parseScale(arguments)

          "ScaleX" -> parseScaleX(arguments)

          "ScaleY" -> parseScaleY(arguments)

          "Translate" -> parseTranslate(arguments)

          "ClearRect" -> parseClearRectangle(arguments)

          "ResetState" -> graphics.resetstate()

          "Transparency" -> parseTransparency(arguments)

          "Underline" -> parseUnderline(arguments)

          "AddAnnotation" -> parseAddAnnotation(arguments)

          "ViewerOptions" -> parseViewerOptions(arguments)
        }
      }
    }
  }

  /**
   * A null size throws NullPointerException through the !!.
   */
  public fun `constructor`(`value`: pagesizes?) {
    addNewPage(`value`!!, true)
  }

  /**
   * Custom first page, stored as given in portrait orientation.
   */
  public fun `constructor`(width: xojonumber, height: xojonumber) {
    addNewPage(width.toDouble(), height.toDouble(), true)
  }

  /**
   * Builds {"type": type, key: value, ...}. JSONObject.put removes the key when a value is null,
   * so null pairs leave no entry.
   */
  private fun createObject(type: String, vararg pairs: kotlin.Pair<String, Any?>): JSONObject {
    val jsonObject = JSONObject()
    jsonObject.put("type", type)
    pairs.forEach {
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
    jsonObject.put("landscape", if (pages.length() == 0) false else landscape)
    return jsonObject
  }

  internal fun addNewPage(
    width: Double = 612.4,
    height: Double = 791.0,
    isFirstPage: Boolean = false
  ) {
    // The first page is appended without touching currentpage, which stays 1.
    if (isFirstPage) {
      pages.put(createPage(width, height))
    } else {
      // Stored at 0-based index currentpage, the slot just after the current page. Example: with
      // one page and currentpage 1, put(1, ...) appends, giving two pages.
      pages.put(currentpage.toInt(), createPage(width, height))
      // Goes through the currentpage setter, which validates the new number and records a
      // CurrentPage object on the new page.
      currentpage = currentpage + 1
    }
  }

  internal fun addNewPage(value: pagesizes, isFirstPage: Boolean = false) {
    // Portrait width and height for each size. saveTo passes them to PdfDocument.PageInfo, which
    // takes PostScript points, after getInt has cut off any fraction.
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

  /**
   * Drops the object when there is no valid current page, so recording before the first page is
   * added has no effect.
   */
  internal fun addObjectToCurrentPage(obj: JSONObject) {
    if (pages.length() > 0 && currentpage.toInt() in 1..pages.length()) {
      val getCurrentPageObject = getGetCurrentPageObject()!!
      val objects = getCurrentPageObject.getJSONArray("objects")
      objects.put(obj)
    }
  }

  /**
   * Deduplicates with equals: the first brush gets 0, caching an equal brush again returns 0, and
   * a different one gets 1.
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
   * Same lookup-or-append rule as cacheBrush, for typefaces.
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

  /**
   * Same lookup-or-append rule, for pictures. handleBrush also calls it while templating so brush
   * images join the exported images.
   */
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

  /**
   * Same lookup-or-append rule, for paths used by ClipToPath, DrawPath and FillPath.
   */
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

  /**
   * Same lookup-or-append rule, for shadow brushes.
   */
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
   * An out-of-range index gives null. Callers decide what that means: handleBrush then applies no
   * shader, while handleShadowBrush fails on its !!.
   */
  private fun getCachedBrush(index: Int): graphicsbrush? {
    return if (index in 0 until brushCache.size) {
      brushCache[index]
    } else {
      null
    }
  }

  /**
   * An out-of-range index gives null, which handleFont applies as the default typeface.
   */
  private fun getCachedFont(index: Int): Typeface? {
    return if (index in 0 until fontCache.size) {
      fontCache[index]
    } else {
      null
    }
  }

  /**
   * handleDrawPicture fails on its !! when this returns null.
   */
  private fun getCachedImage(index: Int): picture? {
    return if (index in 0 until imageCache.size) {
      imageCache[index]
    } else {
      null
    }
  }

  /**
   * handleClipToPath, handleDrawPath and handleFillPath skip the action when this returns null.
   */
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
    // Returns null when currentpage is outside 1..pagecount, for example after the setter accepted
    // pagecount + 1 and before that page exists.
    val mIndex = currentpage.toInt()
    return if (mIndex in 1..pages.length()) pages.getJSONObject(mIndex - 1) else null
  }

  /**
   * Renders every page onto an Android PdfDocument, writes the bytes to out, and closes the
   * document even on failure. A single Paint serves all pages, so stroke, shader, dash and shadow
   * state set on one page carries into the next unless its objects change it.
   */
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
      // Reset here so each save starts unscaled; within one save handleScaleX and handleScaleY
      // keep their values from page to page.
      mScaleX = 1.0f
      mScaleY = 1.0f
      val length = pages.length()
      for (i in 0 until length) {
        val pageData = pages.getJSONObject(i)
        // getInt truncates the stored doubles, so a width of 612.4 becomes a 612-point page.
        val pageWidth = pageData.getInt("width")
        val pageHeight = pageData.getInt("height")
        val isLandscape = pageData.getBoolean("landscape")
        // For a landscape page the portrait width and height are swapped when the page is created;
        // page numbers start at 1.
        val pageInfo =
          PdfDocument.PageInfo.Builder(
            if (isLandscape) pageHeight else pageWidth,
            if (isLandscape) pageWidth else pageHeight,
            i + 1
          ).create()
        val page = androidPdfDocument.startPage(pageInfo)
        val canvas = page.canvas
        // ScaleX and ScaleY carry on from the page before, as they do on the graphics.
        canvas.scale(mScaleX, mScaleY)
        canvas.apply {
          paint.apply {
            // The mirrored settings are put back on the shared paint for each page before its
            // objects run.
            letterSpacing = mCharacterSpacing
            color = mDrawingColor
            typeface = mFont
            textSize = mFontSize
            textSkewX = mItalic
            // textPaint starts each page as a copy of the prepared paint.
            textPaint!!.set(this)
            val objects = pageData.getJSONArray("objects")
            val length1 = objects.length()
            for (j in 0 until length1) {
              val oAction = objects.getJSONObject(j)
              // Objects replay strictly in recorded order with isTemplate false, so state actions
              // affect only the drawing that follows them.
              handleObject(oAction, false, canvas, this)
            }
          }
        }
        androidPdfDocument.finishPage(page)
      }
      // Writing happens only after every page is finished, as PdfDocument requires.
      androidPdfDocument.writeTo(out)
    } finally {
      androidPdfDocument.close()
    }
  }

  // Dispatches a recorded page object to its handler by its "type"; unknown types are ignored.
  private fun handleObject(obj: JSONObject, isTemplate: Boolean, canvas: Canvas?, paint: Paint?) {
    // getString throws JSONException for an object without "type"; types with no branch, such as
    // CurrentPage, are ignored.
    val string = obj.getString("type")
    when (string) {
      "ClipToRectangle" -> handleClipToRectangle(obj, isTemplate, canvas)
      "SaveState" -> handleSaveState(isTemplate, canvas)
      "Italic" -> handleItalic(obj, isTemplate, paint)
      "Rotate" -> handleRotate(obj, isTemplate, canvas)
      "ScaleX" -> handleScaleX(obj, isTemplate, canvas)
      "ScaleY" -> handleScaleY(obj, isTemplate, canvas)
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

    /**
     * Keys that are absent are skipped, so the list can be shorter than keys and positions do not
     * line up with them.
     */
    private fun JSONObject.getValues(vararg keys: String): List<Any> {
        return keys.mapNotNull { key -> if (has(key)) get(key) else null }
    }

    /**
     * Reads a JSON number as a double and narrows it to Float.
     */
    private fun JSONObject.getFloat(key: String): Float {
        return getDouble(key).toFloat()
    }

    /**
     * Records nothing for templates; during replay it sets anti-aliasing on the paint and
     * remembers it.
     */
    private fun handleAntiAliased(obj: JSONObject, isTemplate: Boolean, paint: Paint?) {

        if (isTemplate) {
            return
        }

        val value = obj.getBoolean("value")
        paint?.isAntiAlias = value
        mAntiAliased = value
    }

    /**
     * An object with a "value" key means no brush. Otherwise "index" names a brushCache entry. In
     * template mode it becomes "1" for a linear gradient, "2" for a radial one, or
     * "0,imageIndex,mode" for a picture brush; any other or missing brush writes an empty value.
     */
    private fun handleBrush(obj: JSONObject, isTemplate: Boolean, paint: Paint?) {

        if (obj.has("value")) {
            if (isTemplate) {
                addTemplateAction("Brush", "false")
            } else {
                paint?.shader = null
                mBrush = null
            }
        } else {

            val index = obj.getInt("index")

            val brush = getCachedBrush(index)

            if (isTemplate) {

                val values = xojoarray<xojostring>()

                when (brush) {
                    is lineargradientbrush -> values.add("1"())
                    is radialgradientbrush -> values.add("2"())
                    is picturebrush -> {
                        values.add("0"())
                        // Caching the image here, before template() encodes imageCache, makes it
                        // part of the exported Images section.
                        val imageIndex = cacheImage(brush.image!!)
                        values.add(imageIndex.toString()())
                        values.add(brush.mode!!.value.tostring())
                    }
                }

                val combinedValue = xojostring.fromarray(values, ","())

                addTemplateAction("Brush", combinedValue.toString())
            } else {
                // A brush of another type, or none, leaves the shader as it was, and mBrush copies
                // whatever shader the paint holds.
                when (brush) {
                    is lineargradientbrush -> paint?.shader = applyLinearGradientBrush(brush)
                    is picturebrush -> paint?.shader = applyPictureBrush(brush)
                    is radialgradientbrush -> paint?.shader = applyRadialGradientBrush(brush)
                }

                mBrush = paint?.shader
            }
        }
    }

    /**
     * Each gradient stop gives its right part as a colour and its left part as a position.
     * LinearGradient expects positions from 0 to 1 in ascending order, one per colour, and throws
     * IllegalArgumentException for fewer than two colours.
     */
    private fun applyLinearGradientBrush(brush: lineargradientbrush): LinearGradient {

        val gradientStops = brush.gradientstops

        val colors = IntArray(gradientStops?.size ?: 0)
        val positions = FloatArray(gradientStops?.size ?: 0)

        if (gradientStops != null) {
            for ((i, pair) in gradientStops.withIndex()) {
                // A null stop, colour or position throws NullPointerException through the !!.
                colors[i] = pair?.right!!.colorvalue()
                positions[i] = pair.left!!.doublevalue().toFloat()
            }
        }

        val startx = brush.startpoint!!.x.toFloat()
        val starty = brush.startpoint!!.y.toFloat()

        val endx = brush.endpoint!!.x.toFloat()
        val endy = brush.endpoint!!.y.toFloat()

        return LinearGradient(
            startx,
            starty,
            endx,
            endy,
            colors,
            positions,
            Shader.TileMode.CLAMP
        )
    }

    /**
     * Scales the picture's bitmap to its reported width and height, then tiles it according to
     * brush.mode. Pad throws unsupportedoperationexception; any other mode uses the default tile
     * mode.
     */
    private fun applyPictureBrush(brush: picturebrush): BitmapShader {

        val image = brush.image!!
        val sourceBitmap = if (image.get_IsDrawable()) {
            image.getBitmap
        } else {
            image.GetPic()
        }

        val width: Int = image.width.toInt()
        val height: Int = image.height.toInt()

        // The picture's width and height are its logical size, so a bitmap held at a higher pixel
        // density is scaled down to that size here.
        val bmp = Bitmap.createScaledBitmap(sourceBitmap, width, height, true)

        // DECAL on API 31 and later, CLAMP before that
        val defaultTileMode: Shader.TileMode
        defaultTileMode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Shader.TileMode.DECAL
        } else {
            Shader.TileMode.CLAMP
        }

        val mode = when (brush.mode) {
            picturebrush.modes.mirror -> Shader.TileMode.MIRROR
            picturebrush.modes.tile -> Shader.TileMode.REPEAT
            picturebrush.modes.pad -> throw unsupportedoperationexception("Only Default, Mirror and Tile modes are supported on Android.")
            else -> defaultTileMode
        }

        return BitmapShader(bmp, mode, mode)
    }

    /**
     * RadialGradient has a single circle, so the centre is startpoint and the radius is the larger
     * of the two radii. Example: 10 and 80 give 80. Stops are read as in the linear case.
     */
    private fun applyRadialGradientBrush(brush: radialgradientbrush): RadialGradient {

        val gradientStops = brush.gradientstops

        val colors = IntArray(gradientStops?.size ?: 0)
        val positions = FloatArray(gradientStops?.size ?: 0)

        if (gradientStops != null) {
            for ((i, pair) in gradientStops.withIndex()) {
                colors[i] = pair?.right!!.colorvalue()
                positions[i] = pair.left!!.doublevalue().toFloat()
            }
        }

        val startpointx = brush.startpoint!!.x.toFloat()
        val startpointy = brush.startpoint!!.y.toFloat()

        val startradius = brush.startradius.toFloat()
        val endradius = brush.endradius.toFloat()

        val radius = maxOf(startradius, endradius).toFloat()

        return RadialGradient(
            startpointx,
            startpointy,
            radius,
            colors,
            positions,
            android.graphics.Shader.TileMode.CLAMP
        )
    }

    /**
     * Template action "Bold,true" or "Bold,false"; replay turns on Android's fake bold on the
     * paint.
     */
    private fun handleBold(obj: JSONObject, isTemplate: Boolean, paint: Paint?) {

        val value = obj.getBoolean("value")

        if (isTemplate) {
            addTemplateAction("Bold", value.toString())
        } else {
            paint?.isFakeBoldText = value
            mBold = value
        }
    }

    /**
     * Paint.letterSpacing is in ems, and the recorded value is passed to it unchanged.
     */
    private fun handleCharacterSpacing(obj: JSONObject, isTemplate: Boolean, paint: Paint?) {

        val value = obj.getFloat("value")

        if (isTemplate) {
            addTemplateAction("CharacterSpacing", value.toString())
        } else {
            paint?.letterSpacing = value
            mCharacterSpacing = value
        }
    }

    /**
     * For templates the colour is written through xojovariant's string form, which
     * parseDrawingColor reads back with colorvalue.
     */
    private fun handleDrawingColor(obj: JSONObject, isTemplate: Boolean, paint: Paint?) {

        val value = obj.getInt("value")

        if (isTemplate) {
            val c = xojovariant(value)
            addTemplateAction("Color", c.stringvalue.toString())
        } else {
            paint?.color = value
            // The colour is read back from the paint so the mirror matches what was applied.
            mDrawingColor = paint!!.color
        }
    }

    /**
     * Records nothing for templates. An index outside fontCache gives a null typeface, which the
     * paint treats as its default.
     */
    private fun handleFont(obj: JSONObject, isTemplate: Boolean, paint: Paint?) {

        if (isTemplate) {
            return
        }

        val index = obj.getInt("index")

        var size = obj.getFloat("size")
        if (size == 0.0F) {
            size = 14.0F // a size of 0 falls back to 14
        }

        paint?.typeface = getCachedFont(index)
        paint?.textSize = size
        mFont = paint?.typeface
        mFontSize = paint!!.textSize
    }

    /**
     * Italic is imitated with a horizontal skew of -0.25, and the skew is mirrored so saveTo can
     * re-apply it on the next page.
     */
    private fun handleItalic(obj: JSONObject, isTemplate: Boolean, paint: Paint?) {

        val value = obj.getBoolean("value")

        if (isTemplate) {
            addTemplateAction("Italic", value.toString())
        } else {
            paint?.textSkewX = if (value) {
                -0.25f
            } else {
                0.0f
            }
            mItalic = paint!!.textSkewX
        }
    }

    /**
     * 0 maps to BUTT, 1 to ROUND and 2 to SQUARE; any other value throws nilobjectexception.
     */
    private fun handleLineCap(obj: JSONObject, isTemplate: Boolean, paint: Paint?) {

        val value = obj.getInt("value")

        if (isTemplate) {
            addTemplateAction("LineCap", value.toString())
        } else {
            paint?.strokeCap = when (value) {
                0 -> Paint.Cap.BUTT
                1 -> Paint.Cap.ROUND
                2 -> Paint.Cap.SQUARE
                else -> throw nilobjectexception()
            }
            mLineCap = paint!!.strokeCap
        }
    }

    /**
     * Only the mirror field changes here. The dash phase applied to the paint comes from the
     * LineDash object's own "offset".
     */
    private fun handleLineDashOffset(obj: JSONObject, isTemplate: Boolean) {

        val value = obj.getDouble("value")

        if (isTemplate) {
            addTemplateAction("DashPhase", value.toString())
        } else {
            mLineDashOffset = value
        }
    }

    /**
     * 0 maps to MITER, 1 to BEVEL and 2 to ROUND; any other value throws nilobjectexception.
     */
    private fun handleLineJoin(obj: JSONObject, isTemplate: Boolean, paint: Paint?) {

        val value = obj.getInt("value")

        if (isTemplate) {
            addTemplateAction("LineJoin", value.toString())
        } else {
            paint?.strokeJoin = when (value) {
                0 -> Paint.Join.MITER
                1 -> Paint.Join.BEVEL
                2 -> Paint.Join.ROUND
                else -> throw nilobjectexception()
            }
            mLineJoin = paint!!.strokeJoin
        }
    }

    /**
     * The paint and mirror are updated in both modes. In template mode the paint is null, so only
     * mMiterLimit changes.
     */
    private fun handleMiterLimit(obj: JSONObject, isTemplate: Boolean, paint: Paint?) {

        val value = obj.getDouble("value")

        if (isTemplate) {
            addTemplateAction("MiterLimit", value.toString())
        }

        paint?.strokeMiter = value.toFloat()
        mMiterLimit = value.toFloat()
    }

    /**
     * mOutline is read by the text handlers, which draw outlined (STROKE) text while it is true.
     */
    private fun handleOutline(obj: JSONObject, isTemplate: Boolean) {

        val value = obj.getBoolean("value")

        if (isTemplate) {
            addTemplateAction("Outline", value.toString())
        }

        mOutline = value
    }

    /**
     * Records nothing for templates; replay sets the stroke width used by every later stroke.
     */
    private fun handlePenSize(obj: JSONObject, isTemplate: Boolean, paint: Paint?) {

        val value = obj.getFloat("value")

        if (isTemplate) {
            return
        }

        paint?.strokeWidth = value
        mPenSize = value
    }

    private fun handleScaleX(obj: JSONObject, isTemplate: Boolean, canvas: Canvas?) {
        val value = obj.getFloat("value")
        if (isTemplate) {
            addTemplateAction("ScaleX", value.toString())
        } else {
            // Later coordinates are multiplied by ScaleX, as graphics' ScaledX does on screen; the
            // canvas is scaled by the new value over the one in force.
            canvas?.scale(value / mScaleX, 1f)
            // Example: from mScaleX 1, ScaleX 2 scales the canvas by 2; a later ScaleX 3 scales it
            // by 1.5, so the total is 3, not 6.
            mScaleX = value
        }
    }

    private fun handleScaleY(obj: JSONObject, isTemplate: Boolean, canvas: Canvas?) {
        val value = obj.getFloat("value")
        if (isTemplate) {
            addTemplateAction("ScaleY", value.toString())
        } else {
            // The vertical counterpart: the canvas is scaled by the new factor over the one in
            // force.
            canvas?.scale(1f, value / mScaleY)
            mScaleY = value
        }
    }

    /**
     * Removes the paint's shadow for the next draw; with no shadow brush set there is nothing to
     * remove.
     */
    private fun disableShadow(paint: Paint) {

        if (cachedShadow == null) {
            return
        }

        paint.clearShadowLayer()
    }

    /**
     * Puts the cached shadow back on the paint after disableShadow.
     */
    private fun activateShadow(paint: Paint) {

        if (cachedShadow == null) {
            return
        }

        paint.setShadowLayer(
            cachedShadow!!.bluramount.toFloat(),
            cachedShadow!!.offset.x.toFloat(),
            cachedShadow!!.offset.y.toFloat(),
            cachedShadow!!.shadowcolor
        )
    }

    /**
     * A "value" key clears the shadow. Otherwise the cached shadow brush at "index" becomes
     * current, and a bad index throws through the !!. Nothing is written for templates.
     */
    private fun handleShadowBrush(obj: JSONObject, isTemplate: Boolean, paint: Paint?) {

        if (obj.has("value")) {
            paint?.clearShadowLayer()
            cachedShadow = null
        } else {

            val index = obj.getInt("index")
            val brush = getCachedShadowBrush(index)!!

            cachedShadow = brush

            paint?.setShadowLayer(
                cachedShadow!!.bluramount.toFloat(),
                cachedShadow!!.offset.x.toFloat(),
                cachedShadow!!.offset.y.toFloat(),
                cachedShadow!!.shadowcolor
            )
        }
    }

    private fun handleTransparency(obj: JSONObject, isTemplate: Boolean, paint: Paint?) {

        val value = obj.getFloat("value")

        if (isTemplate) {
            addTemplateAction("Transparency", value.toString())
        } else {
            // Example: transparency 25 gives pct 0.75 and alpha round(191.25) = 191; 0 gives 255
            // and 100 gives 0.
            val pct = (100.0 - value) / 100.0
            paint?.alpha = (255 * pct).roundToInt()
            mTransparency = paint!!.alpha
        }
    }

    /**
     * Template action "Underline,true/false"; replay sets underlined text on the paint.
     */
    private fun handleUnderline(obj: JSONObject, isTemplate: Boolean, paint: Paint?) {

        val value = obj.getBoolean("value")

        if (isTemplate) {
            addTemplateAction("Underline", value.toString())
        } else {
            paint?.isUnderlineText = value
            mUnderline = value
        }
    }

    /**
     * Example: page 1 is stored under key 0, the index PDFBox uses for that page.
     */
    private fun addPageItem(pageIndex: xojonumber, item: PDFPageItem) {
        val key = pageIndex.toInt() - 1
        pageItems.getOrPut(key) { mutableListOf() }.add(item)
    }

    /**
     * Visits pages in ascending key order and skips pages whose list is empty.
     */
    private fun forEachPageItems(visitor: (Int, List<PDFPageItem>) -> Unit) {
        val keys = pageItems.keys.sorted()
        for (key in keys) {
            val items = pageItems[key] ?: continue
            if (items.isEmpty()) {
                continue
            }
            visitor(key, items)
        }
    }

	private fun getPDRectangle(page: PDPage, item: PDFPageItem): PDRectangle? {
		// Each item's box is converted from top-left coordinates with topLeftRect. Annotations
		// always get a 50 by 50 box at their point, and Line gives null because pdfline writes
		// itself.
		return when (item) {
			is Annotation -> {
				topLeftRect(page, item.x, item.y, 50f, 50f)
			}
			is Callout -> {
				throw NotImplementedError()
			}
			is EmbeddedFile -> {
				topLeftRect(page, item.x, item.y, item.width, item.height)
			}
			is GoToPageArea -> {
				topLeftRect(page, item.x, item.y, item.width, item.height)
			}
			is Line -> {
				null
			}
			is LinkArea -> {
				topLeftRect(page, item.x, item.y, item.width, item.height)
			}
			is LinkToPDFArea -> {
				topLeftRect(page, item.x, item.y, item.width, item.height)
			}
			is Markup -> {
				topLeftRect(page, item.x, item.y, item.width, item.height)
			}
		}

	}

	/**
	 * Example: x 10, y 20, width 100, height 50 gives left 10, top 20, right 110, bottom 70.
	 */
	private fun getRect(obj: JSONObject): RectF {
		val x = obj.getFloat("x")
		val y = obj.getFloat("y")
		val width = obj.getFloat("width")
		val height = obj.getFloat("height")
		return RectF(x, y, x + width, y + height)
	}

	/**
	 * Appends x, y, width and height in that order, which the rectangle parse* methods read back
	 * as arguments 0 to 3.
	 */
	private fun addTemplateRectangle(obj: JSONObject, ars: xojoarray<xojostring>) {
		val x = obj.getFloat("x")
		val y = obj.getFloat("y")
		val width = obj.getFloat("width")
		val height = obj.getFloat("height")
		ars.add(x.toString()())
		ars.add(y.toString()())
		ars.add(width.toString()())
		ars.add(height.toString()())
	}

	/**
	 * The template form "message,_ENDTEXT_,x,y" parses back to three arguments. In the PDF it
	 * becomes a closed text note whose contents are the message.
	 */
	private fun handleAddAnnotation(isTemplate: Boolean, item: Annotation, page: PDPage?) {
		if (isTemplate) {
			val ars = xojoarray<xojostring>()
			ars.add(item.message())
			ars.add("_ENDTEXT_"())
			ars.add(item.x.toString()())
			ars.add(item.y.toString()())
			addTemplateAction("AddAnnotation", ars)

		} else {
			val textAnnot = PDAnnotationText().apply {
				rectangle = getPDRectangle(page!!, item)
				contents = item.message
				setOpen(false)
			}
			page!!.annotations.add(textAnnot)
		}
	}

	/**
	 * The template puts the native path before _ENDTEXT_ so commas in the path survive. The PDF
	 * link runs a launch action naming that path.
	 */
	private fun handleAddLinkToPDFArea(
		isTemplate: Boolean,
		item: LinkToPDFArea,
		page: PDPage?
	) {
		if (isTemplate) {
			val ars = xojoarray<xojostring>()
			ars.add(item.file.nativepath())
			ars.add("_ENDTEXT_"())
			ars.add(item.x.toString()())
			ars.add(item.y.toString()())
			ars.add(item.width.toString()())
			ars.add(item.height.toString()())
			addTemplateAction("AddLinkToPDFArea", ars)
		} else {
			val launch = PDActionLaunch().apply {
				file = PDComplexFileSpecification().apply {
					file = item.file.nativepath.toString()
				}
			}
			val link = PDAnnotationLink().apply {
				rectangle = getPDRectangle(page!!, item)
				action = launch
			}
			page!!.annotations.add(link)
		}
	}

	/**
	 * The clip is pushed with save and popped with restore so that clearing to transparent with
	 * CLEAR touches only the rectangle.
	 */
	private fun handleClearRectangle(obj: JSONObject, isTemplate: Boolean, canvas: Canvas?) {
		if (isTemplate) {
			val ars = xojoarray<xojostring>()
			addTemplateRectangle(obj, ars)
			addTemplateAction("ClearRect", ars)
		} else {
			val x = obj.getFloat("x")
			val y = obj.getFloat("y")
			val right = x + obj.getFloat("width")
			val bottom = y + obj.getFloat("height")
			canvas?.save()
			canvas?.clipRect(x, y, right, bottom)
			canvas?.drawColor(0, PorterDuff.Mode.CLEAR)
			canvas?.restore()
		}
	}

	/**
	 * The clip stays on the canvas until an enclosing RestoreState pops it. Templates record
	 * nothing, and an unknown path index is ignored.
	 */
	private fun handleClipToPath(obj: JSONObject, isTemplate: Boolean, canvas: Canvas?) {
		if (isTemplate) return
		val pathIndex = obj.getInt("index")
		val path = getCachedPath(pathIndex)
		if (path != null) canvas?.clipPath(path)
	}

	/**
	 * Clips the canvas to the recorded rectangle until a restore pops it; templates record
	 * nothing.
	 */
	private fun handleClipToRectangle(obj: JSONObject, isTemplate: Boolean, canvas: Canvas?) {
		if (isTemplate) return
		canvas?.clipRect(getRect(obj))
	}

	private fun handleDrawLine(obj: JSONObject, isTemplate: Boolean, canvas: Canvas?, paint: Paint?){
		val x1 = obj.getFloat("x1")
		val y1 = obj.getFloat("y1")
		val x2 = obj.getFloat("x2")
		val y2 = obj.getFloat("y2")
		if (isTemplate) {
			val ars = xojoarray<xojostring>()
			ars.add(x1.toString()())
			ars.add(y1.toString()())
			ars.add(x2.toString()())
			ars.add(y2.toString()())
			addTemplateAction("DrawLine", ars)
		} else {
			val path = Path()
			path.moveTo(x1, y1)
			path.lineTo(x2, y2)
			// Each draw or fill handler sets the style on the shared paint itself, because the
			// previous handler may have left it as FILL.
			paint?.style = Paint.Style.STROKE
			canvas?.drawPath(path, paint!!)
		}
	}

	private fun handleDrawOval(obj: JSONObject, isTemplate: Boolean, canvas: Canvas?, paint: Paint?) {
		if (isTemplate) {
			val ars = xojoarray<xojostring>()
			addTemplateRectangle(obj, ars)
			addTemplateAction("DrawOval", ars)
		} else {
			paint?.style = Paint.Style.STROKE
			canvas?.drawOval(getRect(obj), paint!!)
		}

	}

	private fun handleDrawPath(
		obj: JSONObject,
		isTemplate: Boolean,
		canvas: Canvas?,
		paint: Paint?
	) {
		if (isTemplate) return
		val pathIndex = obj.getInt("index")
		val path = getCachedPath(pathIndex)
		if (path != null) {
			paint?.style = Paint.Style.STROKE
			canvas?.drawPath(path, paint!!)
		}
	}

	/**
	 * The cached image is looked up before the mode is checked, so a bad index fails in template
	 * mode as well. The template writes ten values: index, position, destination size, source
	 * rectangle and a fixed quality of "100".
	 */
	private fun handleDrawPicture(obj: JSONObject, isTemplate: Boolean, canvas: Canvas?, paint: Paint?) {
		val index = obj.getInt("index")
		val x = obj.getFloat("x")
		val y = obj.getFloat("y")
		val destWidth = obj.getFloat("destWidth")
		val destHeight = obj.getFloat("destHeight")
		val sourceX = obj.getFloat("sourceX")
		val sourceY = obj.getFloat("sourceY")
		val sourceWidth = obj.getFloat("sourceWidth")
		val sourceHeight = obj.getFloat("sourceHeight")
		val img = getCachedImage(index)!!

		if (isTemplate) {
			val pictureQuality = "100"()
			val ars = xojoarray<xojostring>()
			ars.add(index.toString()())
			ars.add(x.toString()())
			ars.add(y.toString()())
			ars.add(destWidth.toString()())
			ars.add(destHeight.toString()())
			ars.add(sourceX.toString()())
			ars.add(sourceY.toString()())
			ars.add(sourceWidth.toString()())
			ars.add(sourceHeight.toString()())
			ars.add(pictureQuality)
			addTemplateAction("DrawPicture", ars)
		} else {
			// The bitmap is scaled to the picture's logical width and height, so all later sizes
			// refer to that size.
			val bmp = Bitmap.createScaledBitmap(img.getBitmap, img.width.toInt(), img.height.toInt(), true)
			// The shadow is suspended while the picture is drawn and restored afterwards by
			// activateShadow.
			disableShadow(paint!!)

			// With neither destination size set, the picture is drawn at its own size with its
			// top-left corner at (x, y).
			if (destWidth <= 0f && destHeight <= 0f) {
				canvas?.drawBitmap(bmp, x, y, paint)
			} else {
				canvas?.save()
				val destRect = Rect()
				destRect.right = destWidth.toInt()
				destRect.bottom = destHeight.toInt()
				var srcRect = Rect()
				var newSourceX: Int
				var newSourceY: Int
				// Example: source x 5, y 0, width 40 and height 0 give the source rectangle (5, 0,
				// 45, destHeight), so a missing source height falls back to the destination
				// height.
				if (sourceX > 0) {
					newSourceX = sourceX.toInt()
					srcRect.left = newSourceX.toInt()
				} else {
					newSourceX = 0
				}
				if (sourceY > 0) {
					newSourceY = sourceY.toInt()
					srcRect.top = newSourceY.toInt()
				} else {
					newSourceY = 0
				}
				if (sourceWidth > 0) {
					if (sourceHeight > 0)
					{
						srcRect.left = newSourceX.toInt()
						srcRect.top = newSourceY.toInt()
						srcRect.right = sourceWidth.toInt() + newSourceX
						srcRect.bottom = sourceHeight.toInt() + newSourceY
					} else
					{
						srcRect.left = newSourceX.toInt()
						srcRect.top = newSourceY.toInt()
						srcRect.right = sourceWidth.toInt() + newSourceX
						srcRect.bottom = destHeight.toInt() + newSourceY
					}
					// After this translate the destination rectangle starts at the canvas origin,
					// which is (x, y) on the page.
					canvas?.translate(x, y)
				} else {
					// Without a source size the source is the whole picture (from the source
					// origin), scaled into the destination; a missing destHeight keeps the
					// picture's height.
					srcRect.right = bmp.width
					srcRect.bottom = bmp.height
					if (destHeight <= 0)
					{
						destRect.bottom = bmp.height
					}
					canvas?.translate(x, y)
				}
				// drawBitmap scales the source rectangle into the destination rectangle, and the
				// save and restore around it undo the translate.
				canvas?.drawBitmap( bmp, srcRect, destRect, paint)
				canvas?.restore()
			}
			activateShadow(paint)

		}
	}

	/**
	 * Template "DrawRectangle,x,y,w,h"; replay strokes the rectangle outline with the current pen.
	 */
	private fun handleDrawRectangle(obj: JSONObject, isTemplate: Boolean, canvas: Canvas?, paint: Paint?) {
		if (isTemplate) {
			val ars = xojoarray<xojostring>()
			addTemplateRectangle(obj, ars)
			addTemplateAction("DrawRectangle", ars)
		} else {
			paint?.style = Paint.Style.STROKE
			canvas?.drawRect(getRect(obj), paint!!)
		}
	}

	private fun handleDrawRoundRectangle(obj: JSONObject, isTemplate: Boolean, canvas: Canvas?, paint: Paint?) {
		val arcWidth = obj.getFloat("arcWidth")
		val arcHeight = obj.getFloat("arcHeight")
		if (isTemplate) {
			val ars = xojoarray<xojostring>()
			addTemplateRectangle(obj, ars)
			ars.add(arcWidth.toString()())
			ars.add(arcHeight.toString()())

			addTemplateAction("DrawRoundRectangle", ars)
		} else {
			paint?.style = Paint.Style.STROKE
			// arcWidth and arcHeight are passed unchanged as the x and y corner radii.
			canvas?.drawRoundRect(getRect(obj), arcWidth, arcHeight, paint!!)
		}
	}

	/**
	 * Template form "text,_ENDTEXT_,x,y,wrapWidth,condense", which parses back to five arguments.
	 */
	private fun handleDrawText(obj: JSONObject, isTemplate: Boolean, canvas: Canvas?, paint: Paint?) {
		val text = obj.getString("value")
		val x = obj.getFloat("x")
		val y = obj.getFloat("y")
		val wrapWidth = obj.getFloat("wrapWidth")
		val condense = obj.getBoolean("condense")
		if (isTemplate) {
			val ars = xojoarray<xojostring>()
			ars.add(text!!())
			ars.add("_ENDTEXT_"())
			ars.add(x.toString()())
			ars.add(y.toString()())
			ars.add(wrapWidth.toString()())
			ars.add(condense.toString()())
			addTemplateAction("DrawText", ars)
		} else {
			textPaint?.set(paint)
			// Outline mode strokes the glyph edges instead of filling them.
			textPaint?.style = if (mOutline) Paint.Style.STROKE else Paint.Style.FILL
			// With no wrap width and no condense the text is one line drawn with y as its
			// baseline.
			if (wrapWidth == 0f && !condense) {
				canvas?.drawText(text, x, y, textPaint!!)
			} else {
				// Without a wrap width the layout width is 10000, so a condensed text runs on one
				// unwrapped line unless it has line breaks.
				val width = if (wrapWidth > 0f) wrapWidth.toInt() else 10000
				val align = Layout.Alignment.ALIGN_NORMAL
				val myStaticLayout: StaticLayout =
					if (!condense) {
						// Both builders leave line padding off; the condensed one also ends an
						// overlong line with an ellipsis at the layout width.
						StaticLayout.Builder.obtain(text, 0, text.length, textPaint!!, width)
							.setAlignment(align)
							.setIncludePad(false)
							.build()
					} else {
						StaticLayout.Builder.obtain(text, 0, text.length, textPaint!!, width)
							.setAlignment(align)
							.setIncludePad(false)
							.setEllipsize(TextUtils.TruncateAt.END)
							.setEllipsizedWidth(width)
							.build()
					}
				canvas?.save()
				// A StaticLayout draws from its top edge while drawText takes y as the baseline,
				// so the layout is moved by the ascent of graphics.font.
				canvas?.translate(x, y - graphics.font!!.ascent.toFloat())
				myStaticLayout.draw(canvas)
				canvas?.restore()
			}
		}
	}

    @SuppressLint("WrongConstant")
    private fun handleDrawTextBlock(obj: JSONObject, isTemplate: Boolean, canvas: Canvas?, paint: Paint?) {
        val value = obj.getString("value")
        val x = obj.getFloat("x")
        val y = obj.getFloat("y")
        val maxWidth = obj.getFloat("maxWidth")
        val maxHeight = obj.getFloat("maxHeight")
        val alignment = obj.getInt("alignment")
        val truncateLastLine = obj.getBoolean("truncateLastLine")
        // When both limits are -1 the block is handled as plain single-line DrawText, which also
        // records a DrawText action for templates.
        if (maxWidth == -1F && maxHeight == -1F) {
            val newObj = createObject("DrawText", "value" to value, "x" to x, "y" to y, "wrapWidth" to 0, "condense" to false)
            handleDrawText(newObj, isTemplate, canvas, paint)
            return
        }
        if (!isTemplate) {
            textPaint?.set(paint)
            textPaint?.style = if (mOutline) Paint.Style.STROKE else Paint.Style.FILL
            val oAlignment: Layout.Alignment
            var useJustification = false
            // 1 centres, 2 aligns to the opposite edge (right for left-to-right text), 3
            // justifies, and any other value aligns to the normal edge.
            when (alignment) {
                1 -> oAlignment = Layout.Alignment.ALIGN_CENTER
                2 -> oAlignment = Layout.Alignment.ALIGN_OPPOSITE
                3 -> {
                    oAlignment = Layout.Alignment.ALIGN_NORMAL
                    useJustification = true
                }
                else -> oAlignment = Layout.Alignment.ALIGN_NORMAL
            }

            val sValue = value.toString()

            val iMaxWidth = maxWidth.toInt().coerceAtLeast(0)
            // Example: maxHeight 50 with a 14-point text size allows int(3.57) = 3 lines.
            val iMaxLines = (maxHeight / textPaint!!.textSize.invoke().toFloat()).toInt()
            val oTruncate = if (truncateLastLine) TextUtils.TruncateAt.END else null
            val builder = StaticLayout.Builder
                .obtain(sValue, 0, sValue.length, textPaint!!, iMaxWidth)
                .setEllipsize(oTruncate)
                .setMaxLines(iMaxLines)
                .setAlignment(oAlignment)
            // 1 is Layout.JUSTIFICATION_MODE_INTER_WORD, passed as a literal, which is why
            // WrongConstant is suppressed.
            if (useJustification) builder.setJustificationMode(1)
            val layout = builder.build()
            canvas?.save()
            canvas?.translate(x, y)
            layout.draw(canvas)
            canvas?.restore()
        }
    }

    /**
     * Embeds the file's bytes as an attachment shown in the item's box on the page. The contents
     * text defaults to "Embedded file: " plus the file name when no description was given.
     */
    private fun handleAddEmbeddedFile(doc: PDDocument, page: PDPage, item: EmbeddedFile) {
        val attachedFile = PDEmbeddedFile(doc, FileInputStream(item.file))
        attachedFile.subtype = "application/octet-stream"
        // The size is stored as an Int, read from the file's length when the PDF is written.
        attachedFile.size = item.file.length().toInt()
        attachedFile.creationDate = GregorianCalendar()
        val fs = PDComplexFileSpecification()
        fs.setFile(item.file.name)
        fs.setEmbeddedFile(attachedFile)
        val fileAttachmentAnnotation = PDAnnotationFileAttachment()
        fileAttachmentAnnotation.setRectangle(getPDRectangle(page, item))
        fileAttachmentAnnotation.setFile(fs)
        fileAttachmentAnnotation.setContents(item.description.ifEmpty { "Embedded file: " + item.file.name })
        val bs = PDBorderStyleDictionary()
        bs.setWidth(1F)
        fileAttachmentAnnotation.setBorderStyle(bs)
        page.getAnnotations().add(fileAttachmentAnnotation)
    }

    /**
     * Template "FillOval,x,y,w,h"; replay fills the oval inside the rectangle.
     */
    private fun handleFillOval(obj: JSONObject,isTemplate : Boolean, canvas: Canvas?, paint: Paint?) {
        if (isTemplate) {
            val ars = xojoarray<xojostring>()
            addTemplateRectangle(obj, ars)
            addTemplateAction("FillOval", ars)
        } else {
            paint?.style = Paint.Style.FILL
            canvas?.let { canvas: Canvas ->
                val rectF = getRect(obj)
                canvas.drawOval(rectF, paint!!)
            }
        }
    }

    /**
     * Paths are not written to templates; replay fills the cached path and skips an unknown index.
     */
    private fun handleFillPath(obj: JSONObject,isTemplate : Boolean, canvas: Canvas?, paint: Paint?) {
        if (isTemplate) {
            // nothing is recorded for templates
        } else {
            val index = obj.getInt("index")
            getCachedPath(index)?.let { path ->
                paint?.style = Paint.Style.FILL
                canvas?.drawPath(path, paint!!)
            }
        }
    }

    /**
     * Template "FillRectangle,x,y,w,h"; replay fills the rectangle with the paint's colour or
     * shader.
     */
    private fun handleFillRectangle(obj: JSONObject,isTemplate : Boolean, canvas: Canvas?, paint: Paint?) {
        if (isTemplate) {
            val ars = xojoarray<xojostring>()
            addTemplateRectangle(obj, ars)
            addTemplateAction("FillRectangle", ars)
        } else {
            paint?.style = Paint.Style.FILL
            canvas?.let { canvas: Canvas ->
                val rectF = getRect(obj)
                canvas.drawRect(rectF, paint!!)
            }
        }
    }

    private fun handleLineDash(obj: JSONObject,isTemplate : Boolean, paint: Paint?) {
        when {
            // "value": false resets the dash. The template writes an empty value, which
            // parseLineDash reads back as a reset.
            obj.has("value") && !obj.getBoolean("value") -> { // reset
                if (isTemplate) {
                    addTemplateAction("LineDash", "")
                } else {
                    paint?.pathEffect = null
                }
            }
            else -> {
                val arr = obj.getJSONArray("values")
                val pensize = obj.getFloat("pensize")
                // Dash lengths are multiples of the pen size. Example: [3, 1] with pensize 2 gives
                // intervals [6, 2].
                val lineDash = List(arr.length()) { arr.getDouble(it) }

                if (isTemplate) {
                    val ars = xojoarray<xojostring>()
                    for (index in lineDash.indices) {
                        ars.add(
                            "${(lineDash[index] * pensize).toFloat()}".invoke()
                        )
                    }
                    addTemplateAction("LineDash", ars)
                } else {
                    val offset = obj.getFloat("offset")
                    val intervals = FloatArray(lineDash.size)
                    // An empty pattern returns without touching the paint, so any earlier dash
                    // effect stays in place.
                    if (intervals.isEmpty()) return
                    for (index in lineDash.indices) {
                        intervals[index] = (lineDash[index] * pensize).toFloat()
                    }

                    paint?.pathEffect = DashPathEffect(intervals, offset)
                }
            }
        }
    }

    /**
     * At replay the page breaks come from the pages array itself, so only template mode acts on
     * NextPage.
     */
    private fun handleNextPage(obj: JSONObject, isTemplate : Boolean) {
        if (isTemplate) {
            addTemplateAction("NextPage", "True")
        }
    }

    /**
     * Template "NextPageWithParameters,width,height"; replay does nothing, as with NextPage.
     */
    private fun handleNextPageWithParameters(obj: JSONObject, isTemplate : Boolean) {
        if (isTemplate) {
            val width = obj.getFloat("width")
            val height = obj.getFloat("height")
            val ars = xojoarray<xojostring>()
            ars.add("$width".invoke())
            ars.add("$height".invoke())
            addTemplateAction("NextPageWithParameters", ars)
        }
    }

    private fun handleFillRoundRectangle(obj: JSONObject,isTemplate : Boolean, canvas: Canvas?, paint: Paint?) {
        val rx = obj.getFloat("arcWidth")
        val ry = obj.getFloat("arcHeight")
        if (isTemplate) {
            val ars = xojoarray<xojostring>()
            addTemplateRectangle(obj, ars)
            ars.add("$rx".invoke())
            ars.add("$ry".invoke())
            addTemplateAction("FillRoundRectangle", ars)
        } else {
            paint?.style = Paint.Style.FILL
            canvas?.let { canvas: Canvas ->
                val rectF = getRect(obj)
                // The corner radii are half the arc width and height: an arc of 20 gives a radius
                // of 10.
                canvas.drawRoundRect(rectF, rx / 2, ry / 2, paint!!)
            }
        }
    }

    private fun handleAddGoToPageArea(
        isTemplate: Boolean,
        doc: PDDocument?,
        item: GoToPageArea,
        page: PDPage?
    ) {
        if (isTemplate) {
            val ars =
                xojoarray<xojostring>().apply {
                    // targetPage is stored 0-based, so 1 is added back and addgotopagearea's
                    // subtraction restores it on reload.
                    add((item.targetPage + 1).toString().invoke())
                    add(item.x.toString().invoke())
                    add(item.y.toString().invoke())
                    add(item.width.toString().invoke())
                    add(item.height.toString().invoke())
                    add(item.x1.toString().invoke())
                    add(item.y1.toString().invoke())
                }
            addTemplateAction("AddGoToPageArea", ars)
        } else {
            val targetPage = doc!!.getPage(item.targetPage)

            // Example: x1 30 with width 100 gives left 130, and x1 0 gives left 0. With y1 100,
            // height 20 and a target page 792 high, top is 792 - 120 + 20 = 692.
            val x1 = if(item.x1 > 0) item.x1 + item.width else 0
            val y1 = if(item.y1 > 0) item.y1 + item.height else 0

            val destination = PDPageXYZDestination()
            destination.page = targetPage
            destination.left = x1.toInt()
            destination.top =
                ( targetPage.mediaBox.height - y1.toInt() + item.height ).toInt()
            // Under the PDF standard a zoom of 0 leaves the viewer's zoom unchanged.
            destination.zoom = 0f


            val link = PDAnnotationLink()
            link.setRectangle(getPDRectangle(page!!, item))

            val action = PDActionGoTo()
            action.destination = destination
            link.action = action
            val bs = PDBorderStyleDictionary()
            // A zero border width keeps the link box from being drawn.
            bs.width = 0f
            link.borderStyle = bs
            page.getAnnotations().add(link)
        }
    }

    /**
     * Template "url,_ENDTEXT_,x,y,w,h", with the URL before the marker so its commas survive. The
     * PDF gets an invisible link box with a URI action.
     */
    private fun handleAddLinkArea(
        isTemplate: Boolean,
        item: LinkArea,
        page: PDPage?
    ) {
        if (isTemplate) {
            val ars =
                xojoarray<xojostring>().apply {
                    add(item.url.invoke())
                    add("_ENDTEXT_".invoke())
                    add(item.x.toString().invoke())
                    add(item.y.toString().invoke())
                    add(item.width.toString().invoke())
                    add(item.height.toString().invoke())
                }
            addTemplateAction("AddLinkArea", ars)
        } else {
            val link = PDAnnotationLink()
            link.setRectangle(getPDRectangle(page!!, item))

            val action = PDActionURI()
            action.setURI(item.url)
            link.action = action
            val bs = PDBorderStyleDictionary()
            bs.width = 0f
            link.borderStyle = bs
            page.getAnnotations().add(link)
        }
    }

    // Template and page-item handling: markup, state and transform actions, metadata and page
    // writing, and the add-item functions.
    private fun handleAddMarkup(writeTemplateAction: Boolean, annot: Markup, page: PDPage?) {
        // Records nothing for templates. The quad points go top-left, top-right, bottom-left,
        // bottom-right. Example: media box 792 high, y 100 and height 20 give y1 692 and y2 672.
        if (writeTemplateAction) return
        val pdfBox = page!!.mediaBox
        val width = annot.width
        val height = annot.height

        val x1 = annot.x
        val x2 = annot.x + width
        val y1 = pdfBox.height - annot.y
        val y2 = pdfBox.height - annot.y - height

        // Every markup type maps to one of the four PDF text-markup subtypes.
        val subType = when (annot.type) {
            pdfannotation.markuptypes.highlight -> "Highlight"
            pdfannotation.markuptypes.underline -> "Underline"
            pdfannotation.markuptypes.strikeout -> "StrikeOut"
            pdfannotation.markuptypes.squiggly -> "Squiggly"
        }

        val markup = PDAnnotationTextMarkup(subType).apply {
            rectangle = getPDRectangle(page, annot)
            quadPoints = floatArrayOf(
                x1,
                y1,
                x2,
                y1,
                x1,
                y2,
                x2,
                y2
            ) // y measured from the bottom of the media box
            color = convertXojoColorToPDColor(annot.markupColor)
            if (annot.description.isNotEmpty()) contents = annot.description
        }
        page.annotations.add(markup)
    }

    private fun handleResetState(writingTemplateAction : Boolean, p : Paint?) {
        if (writingTemplateAction) {
            addTemplateAction("ResetState", "True")
        } else {
            // Only bold, skew, underline and colour are reset on the paint; pen, dash, brush,
            // shadow and font stay as they are.
            p?.let {
                p.isFakeBoldText = false
                p.textSkewX = 0f
                p.isUnderlineText = false
                p.color = Color.black
            }
        }
    }

    /**
     * Must pair with an earlier SaveState on the same canvas; Android treats a restore without a
     * matching save as an error.
     */
    private fun handleRestoreState(writingTemplateAction : Boolean, g : Canvas?) {
        if (writingTemplateAction) {
            addTemplateAction("RestoreState", "True")
        } else {
            g?.restore()
        }
    }

    private fun handleRotate(obj: JSONObject, writingTemplateAction : Boolean, g : Canvas?) {
        // The recorded angle is in radians and Canvas wants degrees. Example: 1.5708 rad is about
        // 90°, turned around (x, y) when both are present and around the origin otherwise.
        val radians = obj.getFloat("radians")
        val degree: Float = Math.toDegrees(radians.toDouble()).toFloat()
        if (writingTemplateAction) {
            addTemplateAction("RotationAngle", "$radians")
        } else {
            if (obj.has("x") && obj.has("y")) {
                val x = obj.getFloat("x")
                val y = obj.getFloat("y")
                g?.rotate(degree, x, y)
            } else {
                g?.rotate(degree)
            }
        }
    }

    private fun handleSaveState(writingTemplateAction : Boolean, g : Canvas?) {
        if (writingTemplateAction) {
            addTemplateAction("SaveState", "True")
        } else {
            g?.save()
        }
    }

    /**
     * Multiplies the current canvas scale. Unlike ScaleX and ScaleY it leaves mScaleX and mScaleY
     * alone.
     */
    private fun handleScale(obj: JSONObject, writingTemplateAction: Boolean, g : Canvas?) {
        val x = obj.getFloat("x")
        val y = obj.getFloat("y")
        if (writingTemplateAction) {
            val a = xojoarray<xojostring>()
            a.add("$x"())
            a.add("$y"())
            addTemplateAction("Scale", a)
        } else {
            g?.scale(x, y)
        }
    }

    /**
     * Shifts the origin for every later draw until a restore pops it.
     */
    private fun handleTranslate(obj: JSONObject, writingTemplateAction: Boolean, g : Canvas?) {
        val x = obj.getFloat("x")
        val y = obj.getFloat("y")
        if (writingTemplateAction) {
            val a = xojoarray<xojostring>()
            a.add("$x"())
            a.add("$y"())
            addTemplateAction("Translate", a)
        } else {
            g?.translate(x, y)
        }
    }

    /**
     * Writes the nine options in the order parseViewerOptions reads them.
     */
    private fun handleViewerOptions(obj: JSONObject, writingTemplateAction: Boolean) {
        if (writingTemplateAction) {
            val a = xojoarray<xojostring>()
            vieweroptions?.let {
                a.add(it.centerwindow.tostring())
                a.add(it.displaytitle.tostring())
                a.add(it.fitwindowtopage.tostring())
                a.add(it.fullscreen.tostring())
                a.add(it.layout.value.tostring())
                a.add(it.menubarvisible.tostring())
                a.add(it.sidebar.value.tostring())
                a.add(it.toolbarvisible.tostring())
                a.add(it.windowcontrolsvisible.tostring())
            }
            addTemplateAction("ViewerOptions", a)
        }
    }

    /**
     * Sets the PDF version and always sets the producer and creation date. Empty strings leave the
     * author, creator, keywords, subject, title and language fields unset.
     */
    private fun writeMetaData(doc: PDDocument) {
        doc.version = 1.5f
        if (!language.isempty()) {
            doc.documentCatalog.language = language.toString()
        }
        val dInfo: PDDocumentInformation = doc.documentInformation
        dInfo.producer = "Xojo PDFLib 2.0 Android 64 bit"
        dInfo.creationDate = datetime.now()._getCal()
        if (!author.isempty()) {
            dInfo.author = author.toString()
        }
        if (!creator.isempty()) {
            dInfo.creator = creator.toString()
        }
        if (!keywords.isempty()) {
            dInfo.keywords = keywords.toString()
        }
        if (!subject.isempty()) {
            dInfo.subject = subject.toString()
        }
        if (!title.isempty()) {
            dInfo.title = title.toString()
        }
    }

    /**
     * Template path only; pageIndex is the 0-based key used by pageItems.
     */
    private fun writePageItems(pageIndex: Int, writingTemplateAction : Boolean = true) {
        system.debuglog("writePageItems"())
        val items = pageItems[pageIndex] ?: emptyList()
        if (items.isEmpty()) return
        items.forEach { item ->
            when(item) {
                is Annotation -> handleAddAnnotation(true, item, null)
                // Callouts, embedded files, lines and markups have no template action (the
                // template reader has none to parse), so like handleAddMarkup in template mode
                // they record nothing.
                is Callout -> {}
                is EmbeddedFile -> {}
                is GoToPageArea -> handleAddGoToPageArea(true, null, item, null)
                is Line -> {}
                is LinkArea -> handleAddLinkArea(true, item, null)
                is LinkToPDFArea -> handleAddLinkToPDFArea(true, item, null)
                is Markup -> handleAddMarkup(true, item, null)
            }
        }
    }

    /**
     * Adds every queued item to its PDFBox page in ascending page order.
     */
    private fun writePageItems(doc: PDDocument) {
        forEachPageItems { page, items -> writePageItemsOnPage(doc, this, page, items) }
    }

    private fun writePageTransitions(doc: PDDocument) {
        pageTransitions.forEach { (page, transition) ->
            val currentPDPage = doc.getPage(page -1)!! // page indexes are 0 based in vanilla PDFBox
            transition.writeTo(currentPDPage)
        }
    }

    /**
     * Loads the canvas-rendered PDF into PDFBox and adds what a canvas cannot carry: metadata,
     * page items, transitions, TOC entries, viewer options and permissions. The caller must save
     * and close the returned document.
     */
    private fun writeTo(out : ByteArrayOutputStream): PDDocument {
        val doc = PDDocument.load(out.toByteArray())!!
        writeMetaData(doc)
        if (pageItems.isNotEmpty()) writePageItems(doc)
        if (pageTransitions.isNotEmpty()) writePageTransitions(doc)

        if (tocEntries.size > 0) {
            tocEntries.forEach { entry ->
                entry.writeTo(doc)
            }
        }

        vieweroptions?.writeTo(doc)
        permissions?.writeTo(doc)
        return doc
    }

    @XojoIntrospection(OrigName = "AddAnnotation")
    open fun addannotation(message: xojostring, x: xojonumber, y: xojonumber) {
        // While a table is painting cells, coordinates are taken as relative to the current cell
        // and shifted by its column position. The same holds in every add* method below.
        val dX = if (graphics.isPDFTable) graphics.tableColumnX + x else x
        val dY = if (graphics.isPDFTable) graphics.tableColumnY + y else y
        addPageItem(currentpage, Annotation(message.toString(), dX.toFloat(), dY.toFloat()))
    }

    @XojoIntrospection(OrigName = "AddCallout")
    @Throws(nilobjectexception::class)
    open fun addcallout(callout: pdfcallout?) {
        // A nil callout throws; otherwise it is queued on the current page and writes itself when
        // the PDF is written.
        if (callout == null) throw nilobjectexception()
        addPageItem(currentpage, Callout(callout))
    }

    @XojoIntrospection(OrigName = "AddEmbeddedFile")
    open fun addembeddedfile(file: folderitem?, x: xojonumber, y: xojonumber, width: xojonumber, height: xojonumber, description: xojostring? = null) {
        if (file == null) throw nilobjectexception()
        val dX = if (graphics.isPDFTable) graphics.tableColumnX + x else x
        val dY = if (graphics.isPDFTable) graphics.tableColumnY + y else y
        // The file is only referenced now; its bytes are read by handleAddEmbeddedFile during
        // save.
        addPageItem(currentpage, EmbeddedFile(file.File(), dX.toFloat(), dY.toFloat(), width.toFloat(), height.toFloat(), description?.toString() ?: ""))
    }

    @XojoIntrospection(OrigName = "AddGoToPageArea")
    open fun addgotopagearea(page: xojonumber, x: xojonumber, y: xojonumber, width: xojonumber, height: xojonumber, x1 : xojonumber = 0(), y1 : xojonumber = 0()) {
        val dX = if (graphics.isPDFTable) graphics.tableColumnX + x else x
        val dY = if (graphics.isPDFTable) graphics.tableColumnY + y else y
        // The target page number is 1-based here and stored 0-based.
        addPageItem(currentpage, GoToPageArea(page.toInt() - 1, dX.toFloat(), dY.toFloat(), width.toFloat(), height.toFloat(), x1.toFloat(), y1.toFloat()))
    }

    @XojoIntrospection(OrigName = "AddLine")
    @Throws(nilobjectexception::class)
    open fun addline(line: pdfline?) {
        // A nil line throws; otherwise it is queued and writes itself into the PDF.
        if (line == null) throw nilobjectexception()
        addPageItem(currentpage, Line(line))
    }

    @XojoIntrospection(OrigName = "AddLinkToPDFArea")
    open fun addlinktopdfarea(file: folderitem?, x: xojonumber, y: xojonumber, width: xojonumber, height: xojonumber) {
        if (file == null) throw nilobjectexception()
        // The target must exist and start with the PDF header at call time, or nilobjectexception
        // or ioexception is thrown.
        if (isPDF(file.File()).not()) throw ioexception("Unsupported file format.")
        val dX: xojonumber = if (graphics.isPDFTable) graphics.tableColumnX + x else x
        val dY: xojonumber = if (graphics.isPDFTable) graphics.tableColumnY + y else y
        addPageItem(currentpage, LinkToPDFArea(file, dX.toFloat(), dY.toFloat(), width.toFloat(), height.toFloat()))
    }

    @XojoIntrospection(OrigName = "AddLinkArea")
    open fun addlinkarea(url: xojostring, x: xojonumber, y: xojonumber, width: xojonumber, height: xojonumber) {
        val dX: xojonumber = if (graphics.isPDFTable) graphics.tableColumnX + x else x
        val dY: xojonumber = if (graphics.isPDFTable) graphics.tableColumnY + y else y
        // The URL is stored as given and becomes a URI action when the PDF is written.
        addPageItem(currentpage, LinkArea(url.toString(), dX.toFloat(), dY.toFloat(), width.toFloat(), height.toFloat()))
    }

    @XojoIntrospection(OrigName = "AddMarkup")
    open fun addmarkup(x: xojonumber, y: xojonumber, width: xojonumber, height: xojonumber, description: xojostring, markupColor: Color, type: pdfannotation.markuptypes) {
        val dX: xojonumber = if (graphics.isPDFTable) graphics.tableColumnX + x else x
        val dY: xojonumber = if (graphics.isPDFTable) graphics.tableColumnY + y else y
        addPageItem(currentpage, Markup(dX.toFloat(), dY.toFloat(), width.toFloat(), height.toFloat(), description.toString(), markupColor, type))
    }

    /**
     * Pages the table row by row: each row is first checked against the bottom margin, and a new
     * page is started when it does not fit. The data source paints each cell clipped and
     * translated to the cell, and gets paintbefore, paintafter and completed callbacks around page
     * changes and at the end.
     */
    @XojoIntrospection(OrigName = "AddTable")
    fun addtable(table: pdftable?, x: xojonumber, y: xojonumber) {
        if (table == null) {
            throw nilobjectexception()
        }
        val oDataSource = table.datasource!!
        val fX = Ref.FloatRef()
        fX.element = x.toFloat()
        val dY = Ref.ObjectRef<xojonumber>()
        dY.element = y
        var iRowCount: xojonumber = this.integer
        val dRowHeight = Ref.ObjectRef<xojonumber>()
        val offset = Ref.ObjectRef<xojonumber>()
        // Example: "100, 80, 120" gives [100.0, 80.0, 120.0]; these widths are used only for
        // header cells.
        val ardColumnWidths: List<Float> = table.columnwidths.toString().split(",").map { it.trim().toString().toFloat() }
        // While this is true the add* methods shift their coordinates by the cell position, so
        // items added from paintcell land inside the cell.
        graphics.isPDFTable = true
        while (oDataSource.addnewrow(iRowCount)) {
            val widths = table.computeRowCellWidths(iRowCount)
            graphics.tableColumnHeight = oDataSource.rowheight()
            dRowHeight.element = graphics.height
            // Example: pageheight 792 and bottommargin 36 put the limit at 756. A row at 760 with
            // height 20 reaches 780, so a new page starts. A negative margin counts as 0.
            if (dY.element!!.plus(dRowHeight.element!!).compareTo(
                    pageheight.minus(
                        if (table.bottommargin.compareTo(xojonumber(0)) > 0) table.bottommargin else xojonumber(0)
                    )
                ) >= 0
            ) {
                oDataSource.paintafter(graphics)
                graphics.nextpage()
                oDataSource.paintbefore(graphics)
                // The next row starts at the top margin, or at 0 when the margin is not positive.
                dY.element = if (table.topmargin.compareTo(xojonumber(0)) > 0) table.topmargin else xojonumber(0)
                if (table.hasrepeatingheader) {
                    addtableDrawHeader(this, oDataSource, dRowHeight, table, fX, dY, ardColumnWidths, offset, x)
                }
            }
            // The header is drawn once before the first row when the source reports a positive
            // header height.
            if (iRowCount == xojonumber(0) && oDataSource.headerheight().compareTo(xojonumber(0)) > 0) {
                addtableDrawHeader(this, oDataSource, dRowHeight, table, fX, dY, ardColumnWidths, offset, x)
            }
            for ((index, item) in widths.withIndex()) {
                val width = (item as Number).toDouble()
                graphics.tableColumnX = xojonumber(fX.element)
                graphics.tableColumnY = dY.element!!
                graphics.tableColumnWidth = xojonumber(width)
                // Example: cell at (50, 100) with pen size 2 gives offset 1, so the clip starts at
                // (49, 99) and is 2 larger each way, which keeps the full width of a border
                // stroke.
                offset.element = graphics.pensize.div(2)
                graphics.savestate()
                graphics.cliptorectangle(
                    xojonumber(fX.element).minus(offset.element!!),
                    dY.element!!.minus(offset.element!!),
                    graphics.width.plus(graphics.pensize),
                    graphics.height.plus(graphics.pensize)
                )
                graphics.translate(xojonumber(fX.element), dY.element!!)
                oDataSource.paintcell(graphics, iRowCount, xojonumber(index))
                graphics.restorestate()
                // Body cells advance by their own computed widths, not by the header widths.
                fX.element = fX.element + width.toFloat()
            }
            fX.element = x.toFloat()
            dY.element = dY.element!!.plus(dRowHeight.element!!)
            iRowCount = iRowCount.plus(1)
        }
        // The offset mode is switched off before the final callbacks, so anything they add uses
        // page coordinates.
        graphics.isPDFTable = false
        oDataSource.paintafter(graphics)
        oDataSource.completed(x, dY.element!!)
    }

    @XojoIntrospection(OrigName = "AddTOCEntry")
    fun addtocentry(vararg entries: pdftocentry) {
        for (it in entries) {
            tocEntries.add(it)
        }
    }

    @XojoIntrospection(OrigName = "AddTOCEntry")
    fun addtocentry(entries: xojoarray<pdftocentry>) {
        for (it in entries) {
            tocEntries.add(it)
        }
    }

    /**
     * Order: render the pages to memory, reload them in PDFBox, add the extras, save to the file,
     * and close. A nil file throws before any work.
     */
    @XojoIntrospection(OrigName = "Save")
    fun save(file: folderitem?) {
        if (file == null) {
            throw nilobjectexception()
        }
        val baos = ByteArrayOutputStream()
        saveTo(baos)
        val pdf = writeTo(baos)
        try {
            pdf.save(file.File())
        } finally {
            pdf.close()
        }
        baos.close()
    }

    /**
     * Stores {key: value} under the next sequence number. Example: the first action becomes "0":
     * {"Bold": "true"}.
     */
    private fun addTemplateAction(key: String, value: String) {
        val action = jsonitem()
        action.value(xojostring(key), xojovariant(xojostring(value)))
        mTemplateActions.value(xojonumber(mTemplateActionCount).tostring(), xojovariant(action))
        mTemplateActionCount++
    }

    /**
     * Joins the values with commas, the separator the jsonitem constructor splits on.
     */
    private fun addTemplateAction(key: String, values: xojoarray<xojostring>) {
        addTemplateAction(key, xojostring.fromarray(values, xojostring(",")).toString())
    }

    @XojoIntrospection(OrigName = "Template")
    fun template(): jsonitem {
        val oJson = jsonitem()
        // Clears the output of any earlier call; the counters are reset at the end, so each call
        // numbers from 0 again.
        if (mTemplateActions.count().compareTo(xojonumber(0)) > 0) {
            mTemplateActions.removeall()
        }
        if (mTemplateImages.count().compareTo(xojonumber(0)) > 0) {
            mTemplateImages.removeall()
        }
        val mTemplateGeneral = jsonitem().apply {
            value(xojostring("Author"), xojovariant(author))
            value(xojostring("Creator"), xojovariant(creator))
            value(xojostring("Keywords"), xojovariant(keywords))
            value(xojostring("Subject"), xojovariant(subject))
            value(xojostring("Title"), xojovariant(title))
        }
        val mTemplateDocument = jsonitem().apply {
            value(xojostring("Compression"), xojovariant(compressed))
            value(xojostring("EmbeddedFonts"), xojovariant(embeddedfonts))
            // Landscape and size come from the current page only.
            value(xojostring("Landscape"), xojovariant(landscape))
            value(xojostring("Width"), xojovariant(pagewidth))
            value(xojostring("Height"), xojovariant(pageheight))
        }
        val length = pages.length()
        for (i2 in 0 until length) {
            val pageData: JSONObject = pages.getJSONObject(i2)
            val objects: JSONArray = pageData.getJSONArray("objects")
            val length1 = objects.length()
            for (j in 0 until length1) {
                val oAction: JSONObject = objects.getJSONObject(j)
                // Replays with no canvas and no paint, so only the template branches of the
                // handlers produce output.
                handleObject(oAction, true, null, null)
            }
            // Queued items are written after the page's objects.
            writePageItems(i2)
        }
        // Images are grouped under their type, as pdfdocument(json) reads them: {"PNG": {key: data}}.
        val pngImages = jsonitem()
        for (pic in imageCache) {
            // Each cached picture is exported as PNG data at maximum quality, then Base64-encoded.
            val sData = pic.todata(picture.formats.png, picture.qualitymaximum).stringvalue()
            val sResult = encodebase64(sData)
            pngImages.value(xojonumber(mTemplateImageCount).tostring(), xojovariant(sResult))
            mTemplateImageCount++
        }
        mTemplateImages.value(xojostring("PNG"), xojovariant(pngImages))
        oJson.value(xojostring("General"), xojovariant(mTemplateGeneral))
        oJson.value(xojostring("Document"), xojovariant(mTemplateDocument))
        oJson.value(xojostring("Actions"), xojovariant(mTemplateActions))
        oJson.value(xojostring("Images"), xojovariant(mTemplateImages))
        mTemplateActionCount = 0
        mTemplateImageCount = 0
        return oJson
    }

    /**
     * Same pipeline as save, but the final document is returned as a memoryblock instead of
     * written to a file.
     */
    @XojoIntrospection(OrigName = "ToData")
    fun todata(): memoryblock {
        var baosDoc: ByteArrayOutputStream? = null
        val baos = ByteArrayOutputStream()
        saveTo(baos)
        baosDoc = ByteArrayOutputStream()
        val doc = writeTo(baos)
        try {
            doc.save(baosDoc)
        } finally {
            doc.close()
        }
        val bs = baosDoc.toByteArray()
        val mb = memoryblock(bs)
        baos.close()
        baosDoc.close()
        return mb
    }

    @XojoIntrospection(OrigName = "TransitionAt")
    fun transitionat(page: xojonumber): pdftransition? {
        // An unset page throws keynotfoundexception instead of returning null.
        if (!pageTransitions.containsKey(page.toInt())) {
            throw keynotfoundexception()
        }
        return pageTransitions.get(page.toInt())
    }

    @XojoIntrospection(OrigName = "TransitionAt")
    fun transitionat(page: xojonumber, transition: pdftransition?) {
        if (transition == null) {
            throw nilobjectexception()
        }
        // A later call for the same page replaces the earlier transition.
        pageTransitions.put(page.toInt(), transition)
    }

    @Throws(invalidargumentexception::class)
    private fun parseAddAnnotation(arguments: List<String>) {
        if (arguments.size != 3) {
            throw invalidargumentexception(kInvalidArgumentsCount)
        }
        // Arguments are the text, then x and y; _val parses with "." as the decimal separator.
        addannotation(xojostring(arguments[0]), xojostring(arguments[1])._val(), xojostring(arguments[2])._val())
    }

    @Throws(invalidargumentexception::class)
    private fun parseAddGoToPageArea(arguments: List<String>) {
        if (arguments.size != 7) {
            throw invalidargumentexception(kInvalidArgumentsCount)
        }
        // The page argument is 1-based, as template() writes it.
        addgotopagearea(
            xojostring(arguments[0])._val(), xojostring(arguments[1])._val(),
            xojostring(arguments[2])._val(), xojostring(arguments[3])._val(),
            xojostring(arguments[4])._val(), xojostring(arguments[5])._val(),
            xojostring(arguments[6])._val()
        )
    }

    @Throws(invalidargumentexception::class)
    private fun parseAddLinkArea(arguments: List<String>) {
        if (arguments.size != 5) {
            throw invalidargumentexception(kInvalidArgumentsCount)
        }
        addlinkarea(
            xojostring(arguments[0]).invoke(), xojostring(arguments[1])._val(),
            xojostring(arguments[2])._val(), xojostring(arguments[3])._val(),
            xojostring(arguments[4])._val()
        )
    }

    @Throws(invalidargumentexception::class)
    private fun parseAddLinkToPDFArea(arguments: List<String>) {
        if (arguments.size != 5) {
            throw invalidargumentexception(kInvalidArgumentsCount)
        }
        // A path that does not exist is skipped without error.
        val file = folderitem(xojostring(arguments[0]), folderitem.pathmodes.native_)
        if (file.exists) {
            addlinktopdfarea(
                file, xojostring(arguments[1])._val(),
                xojostring(arguments[2])._val(), xojostring(arguments[3])._val(),
                xojostring(arguments[4])._val()
            )
        }
    }

    @Throws(invalidargumentexception::class)
    private fun parseBold(arguments: List<String>) {
        if (arguments.size != 1) {
            throw invalidargumentexception(kInvalidArgumentsCount)
        }
        // toboolean accepts "true" in any case or "1"; anything else is false.
        graphics.bold = xojostring(arguments[0]).toboolean()
    }

    @Throws(invalidargumentexception::class)
    private fun parseCharacterSpacing(arguments: List<String>) {
        if (arguments.size != 1) {
            throw invalidargumentexception(kInvalidArgumentsCount)
        }
        graphics.characterspacing = xojostring(arguments[0])._val()
    }

    @Throws(invalidargumentexception::class)
    private fun parseClearRectangle(arguments: List<String>) {
        if (arguments.size != 4) {
            throw invalidargumentexception(kInvalidArgumentsCount)
        }
        graphics.clearrectangle(
            xojostring(arguments[0])._val(), xojostring(arguments[1])._val(),
            xojostring(arguments[2])._val(), xojostring(arguments[3])._val()
        )
    }

    @Throws(invalidargumentexception::class)
    private fun parseCurrentPage(arguments: List<String>) {
        if (arguments.size != 1) {
            throw invalidargumentexception(kInvalidArgumentsCount)
        }
        // Goes through the currentpage setter, so an out-of-range page throws and a valid one is
        // recorded again.
        currentpage = xojostring(arguments[0])._val()
    }

    @Throws(invalidargumentexception::class)
    private fun parseDrawingColor(arguments: List<String>) {
        if (arguments.size != 1) {
            throw invalidargumentexception(kInvalidArgumentsCount)
        }
        // The colour text is read back through xojovariant, the same way handleDrawingColor wrote
        // it.
        val c = xojovariant(xojostring(arguments[0]))
        graphics.drawingcolor = c.colorvalue
    }

    @Throws(invalidargumentexception::class)
    private fun parseDrawLine(arguments: List<String>, filled: Boolean = false) {
        if (arguments.size != 4) {
            throw invalidargumentexception(kInvalidArgumentsCount)
        }
        graphics.drawline(
            xojostring(arguments[0])._val(), xojostring(arguments[1])._val(),
            xojostring(arguments[2])._val(), xojostring(arguments[3])._val()
        )
    }

    @Throws(invalidargumentexception::class)
    private fun parseDrawOval(arguments: List<String>, filled: Boolean = false) {
        if (arguments.size != 4) {
            throw invalidargumentexception(kInvalidArgumentsCount)
        }
        if (filled) {
            graphics.filloval(
                xojostring(arguments[0])._val(), xojostring(arguments[1])._val(),
                xojostring(arguments[2])._val(), xojostring(arguments[3])._val()
            )
        } else {
            graphics.drawoval(
                xojostring(arguments[0])._val(), xojostring(arguments[1])._val(),
                xojostring(arguments[2])._val(), xojostring(arguments[3])._val()
            )
        }
    }

    @Throws(invalidargumentexception::class)
    private fun parseDrawPicture(arguments: List<String>) {
        if (arguments.size < 4) {
            throw invalidargumentexception(kInvalidArgumentsCount)
        }
        // The first argument indexes imageCache directly, which the Images section filled in the
        // jsonitem constructor.
        val pic = imageCache[xojostring(arguments[0])._val().toInt()]
        // Six arguments select the short drawpicture form; otherwise arguments 1 to 8 are read.
        // The template writes ten, and the tenth (quality) is not used.
        if (arguments.size == 6) {
            graphics.drawpicture(
                pic, xojostring(arguments[1])._val(),
                xojostring(arguments[2])._val(), xojostring(arguments[3])._val(),
                xojostring(arguments[4])._val()
            )
        } else {
            graphics.drawpicture(
                pic, xojostring(arguments[1])._val(),
                xojostring(arguments[2])._val(), xojostring(arguments[3])._val(),
                xojostring(arguments[4])._val(), xojostring(arguments[5])._val(),
                xojostring(arguments[6])._val(), xojostring(arguments[7])._val(),
                xojostring(arguments[8])._val()
            )
        }
    }

	@Throws(invalidargumentexception::class)
	private fun parseDrawRectangle(arguments: List<String>, filled: Boolean = false) {
		if (arguments.size != 4) {
			throw invalidargumentexception(kInvalidArgumentsCount)
		}
		if (filled) {
			// Arguments are x, y, width and height.
			graphics.fillrectangle(arguments[0]()._val(), arguments[1]()._val(), arguments[2]()._val(), arguments[3]()._val())
		} else {
			graphics.drawrectangle(arguments[0]()._val(), arguments[1]()._val(), arguments[2]()._val(), arguments[3]()._val())
		}
	}

	@Throws(invalidargumentexception::class)
	private fun parseDrawRoundRectangle(arguments: List<String>, filled: Boolean = false) {
		if (arguments.size != 6) {
			throw invalidargumentexception(kInvalidArgumentsCount)
		}
		if (filled) {
			// Arguments are x, y, width, height, arc width and arc height.
			graphics.fillroundrectangle(arguments[0]()._val(), arguments[1]()._val(), arguments[2]()._val(), arguments[3]()._val(), arguments[4]()._val(), arguments[5]()._val())
		} else {
			graphics.drawroundrectangle(arguments[0]()._val(), arguments[1]()._val(), arguments[2]()._val(), arguments[3]()._val(), arguments[4]()._val(), arguments[5]()._val())
		}
	}

	@Throws(invalidargumentexception::class)
	private fun parseDrawText(arguments: List<String>) {
		if (arguments.size != 5) {
			throw invalidargumentexception(kInvalidArgumentsCount)
		}
		// Arguments are text, x, y, wrap width and the condense flag.
		graphics.drawtext(arguments[0](), arguments[1]()._val(), arguments[2]()._val(), arguments[3]()._val(), arguments[4]().toboolean())
	}

	@Throws(invalidargumentexception::class)
	private fun parseItalic(arguments: List<String>) {
		if (arguments.size != 1) {
			throw invalidargumentexception(kInvalidArgumentsCount)
		}
		graphics.italic = arguments[0]().toboolean()
	}

	@Throws(invalidargumentexception::class)
	private fun parseLineCap(arguments: List<String>) {
		if (arguments.size != 1) {
			throw invalidargumentexception(kInvalidArgumentsCount)
		}
		// The number is turned into a line cap entry by graphics.linecaptypes.
		graphics.linecap = com.privora.android.graphics.linecaptypes(arguments[0]()._val())
	}

	// An empty argument list clears the dash pattern.
	private fun parseLineDash(arguments: List<String>) {
		// The template's empty LineDash value splits into [""], and a list holding one empty
		// string also prints as "[]", so both clear the pattern.
		if (arguments.toString() == "[]") {
			graphics.linedash(null)
		} else {
			val ard = xojoarray<xojonumber>()
			for (item in arguments) {
				ard.add(item.toDouble()())
			}
			graphics.linedash(ard)
		}
	}

	@Throws(invalidargumentexception::class)
	private fun parseLineDashOffset(arguments: List<String>) {
		if (arguments.size != 1) {
			throw invalidargumentexception(kInvalidArgumentsCount)
		}
		graphics.linedashoffset = arguments[0]()._val()
	}

	@Throws(invalidargumentexception::class)
	private fun parseLineJoin(arguments: List<String>) {
		if (arguments.size != 1) {
			throw invalidargumentexception(kInvalidArgumentsCount)
		}
		graphics.linejoin = com.privora.android.graphics.linejointypes(arguments[0]()._val())
	}

	@Throws(invalidargumentexception::class)
	private fun parseMiterLimit(arguments: List<String>) {
		if (arguments.size != 1) {
			throw invalidargumentexception(kInvalidArgumentsCount)
		}
		graphics.miterlimit = arguments[0]()._val()
	}

	@Throws(invalidargumentexception::class)
	private fun parseNextPageWithParameters(arguments: List<String>) {
		if (arguments.size != 2) {
			throw invalidargumentexception(kInvalidArgumentsCount)
		}
		// Width and height of the new page.
		graphics.nextpage(arguments[0]()._val(), arguments[1]()._val())
	}

	@Throws(invalidargumentexception::class)
	private fun parseOutline(arguments: List<String>) {
		if (arguments.size != 1) {
			throw invalidargumentexception(kInvalidArgumentsCount)
		}
		graphics.outline = arguments[0]().toboolean()
	}

	@Throws(invalidargumentexception::class)
	private fun parsePenSize(arguments: List<String>) {
		if (arguments.size != 1) {
			throw invalidargumentexception(kInvalidArgumentsCount)
		}
		graphics.pensize = arguments[0]()._val()
	}

	@Throws(invalidargumentexception::class)
	private fun parseRotate(arguments: List<String>) {
		if (arguments.size != 1) {
			throw invalidargumentexception(kInvalidArgumentsCount)
		}
		// The angle is in radians, as handleRotate writes it.
		graphics.rotate(arguments[0]()._val())
	}

	@Throws(invalidargumentexception::class)
	private fun parseScale(arguments: List<String>) {
		if (arguments.size != 2) {
			throw invalidargumentexception(kInvalidArgumentsCount)
		}
		// Horizontal and vertical scale factors, in that order.
		graphics.scale(arguments[0]()._val(), arguments[1]()._val())
	}

	@Throws(invalidargumentexception::class)
	private fun parseScaleX(arguments: List<String>) {
		if (arguments.size != 1) {
			throw invalidargumentexception(kInvalidArgumentsCount)
		}
		graphics.scalex = arguments[0]()._val()
	}

	@Throws(invalidargumentexception::class)
	private fun parseScaleY(arguments: List<String>) {
		if (arguments.size != 1) {
			throw invalidargumentexception(kInvalidArgumentsCount)
		}
		graphics.scaley = arguments[0]()._val()
	}

	@Throws(invalidargumentexception::class)
	private fun parseTranslate(arguments: List<String>) {
		if (arguments.size != 2) {
			throw invalidargumentexception(kInvalidArgumentsCount)
		}
		// Horizontal and vertical offsets, in that order.
		graphics.translate(arguments[0]()._val(), arguments[1]()._val())
	}

	@Throws(invalidargumentexception::class)
	private fun parseTransparency(arguments: List<String>) {
		if (arguments.size != 1) {
			throw invalidargumentexception(kInvalidArgumentsCount)
		}
		graphics.transparency = arguments[0]()._val()
	}

	@Throws(invalidargumentexception::class)
	private fun parseUnderline(arguments: List<String>) {
		if (arguments.size != 1) {
			throw invalidargumentexception(kInvalidArgumentsCount)
		}
		graphics.underline = arguments[0]().toboolean()
	}

	private fun parseViewerOptions(arguments: List<String>) {
		if (arguments.size != 9) {
			throw invalidargumentexception(kInvalidArgumentsCount)
		}
		// Created through the vieweroptions setter, which also records a ViewerOptions object on
		// the current page.
		if (vieweroptions == null) {
			vieweroptions = pdfvieweroptions()
		}
		val options = vieweroptions!!
		// Kotlin's String.toBoolean is true only for "true" in any case.
		options.centerwindow = arguments[0].toBoolean()
		options.displaytitle = arguments[1].toBoolean()
		options.fitwindowtopage = arguments[2].toBoolean()
		options.fullscreen = arguments[3].toBoolean()
		options.layout = pdfvieweroptions.layouts(arguments[4]()._val())
		options.menubarvisible = arguments[5].toBoolean()
		options.sidebar = pdfvieweroptions.sidebars(arguments[6]()._val())
		options.toolbarvisible = arguments[7].toBoolean()
		options.windowcontrolsvisible = arguments[8].toBoolean()
	}

	companion object {
		@JvmStatic
		fun _DebugInit() {
			// Has no effect.
			var keep = 42 
		}

		/**
		 * Casts a pdfdocument, or a xojovariant holding one, to pdfdocument. Nil throws
		 * nilobjectexception and any other type throws illegalcastexception.
		 */
		operator fun invoke(tocast: Any?): pdfdocument {
			if (tocast == null) {
				throw nilobjectexception()
			}
			try {
				return if (tocast is xojovariant) {
					tocast.variantvalue as pdfdocument
				} else {
					if (tocast !is pdfdocument) {
						throw illegalcastexception()
					}
					tocast
				}
			} catch (e: NullPointerException) {
				throw nilobjectexception()
			} catch (e: ClassCastException) {
				throw illegalcastexception()
			}
		}

		// Writes the queued items of one page onto that page of the PDF.
		private fun writePageItemsOnPage(doc: PDDocument, document: pdfdocument, page: Int, items: List<pdfdocument.PDFPageItem>) {
			// page is the 0-based key of pageItems, which is also PDFBox's page index.
			val currentPDPage = doc.getPage(page)
			for(item in items) {
				if(item is pdfdocument.Annotation) {
					document.handleAddAnnotation(false, item, currentPDPage)
				} else if(item is pdfdocument.Callout) {
					val reference = item.reference
					reference.writeTo(false, doc, currentPDPage!!)
				} else if(item is pdfdocument.EmbeddedFile) {
					document.handleAddEmbeddedFile(doc, currentPDPage!!, item)
				} else if(item is pdfdocument.GoToPageArea) {
					document.handleAddGoToPageArea(false, doc, item, currentPDPage)
				} else if(item is pdfdocument.Line) {
					val reference = item.reference
					reference.writeTo(doc, currentPDPage!!)
				} else if(item is pdfdocument.LinkArea) {
					document.handleAddLinkArea(false, item, currentPDPage)
				} else if(item is pdfdocument.LinkToPDFArea) {
					document.handleAddLinkToPDFArea(false, item, currentPDPage)
				} else if(item is pdfdocument.Markup) {
					document.handleAddMarkup(false, item, currentPDPage)
				} else {
					throw kotlin.NoWhenBranchMatchedException()
				}
			}
		}

		@XojoIntrospection(OrigName = "AddFonts")
		@Throws(nilobjectexception::class, unsupportedoperationexception::class)
		fun addfonts(f: folderitem?): Unit {
			if(f == null) {
				throw nilobjectexception()
			}
			// A nil folder item throws nilobjectexception; otherwise unsupportedoperationexception
			// is always thrown.
			throw unsupportedoperationexception("AddFonts is not supported on Android.")
		}

		// Paints the header cells of a table and moves the row position below the header.
		private fun addtableDrawHeader(document: pdfdocument, oDataSource: pdftabledatasource, dRowHeight: Ref.ObjectRef<xojonumber>, table: pdftable, fX: Ref.FloatRef, dY: Ref.ObjectRef<xojonumber>, ardColumnWidths: List<Float>, offset: Ref.ObjectRef<xojonumber>, x: xojonumber) {
			document.graphics.tableColumnHeight = oDataSource.headerheight()
			dRowHeight.element = document.graphics.height
			// One header cell per column; ardColumnWidths needs at least columncount entries.
			val toInt = table.columncount.toInt()
			for(index in 0 until toInt) {
				document.graphics.tableColumnX = fX.element()
				document.graphics.tableColumnY = dY.element
				document.graphics.tableColumnWidth = ardColumnWidths[index]()
				offset.element = document.graphics.pensize / 2
				document.graphics.savestate()
				document.graphics.cliptorectangle(fX.element() - offset.element, dY.element - offset.element, document.graphics.width + document.graphics.pensize, document.graphics.height + document.graphics.pensize)
				document.graphics.translate(fX.element(), dY.element)
				oDataSource.paintheadercontent(document.graphics, index())
				document.graphics.restorestate()
				// Advances by graphics.width, the width of the cell just painted.
				fX.element += document.graphics.width.toFloat()
			}
			// These Refs are shared with the caller: X goes back to the row start and Y moves down
			// one header row, ready for the body rows, which get the row height back.
			fX.element = x.toFloat()
			dY.element = dY.element + dRowHeight.element
			document.graphics.tableColumnHeight = oDataSource.rowheight()
			dRowHeight.element = document.graphics.height
		}
	}
}
