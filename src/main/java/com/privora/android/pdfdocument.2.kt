package com.privora.android

import org.json.JSONArray

public open class pdfdocument {
  public sealed interface PDFPageItem

  private val pages: JSONArray = JSONArray()

  @XojoIntrospection(OrigName = "Author", OrigType = "String")
  public open var author: xojostring = invoke("")

  @XojoIntrospection(OrigName = "Compressed", OrigType = "Boolean")
  public open var compressed: kotlin.Boolean = true

  @XojoIntrospection(OrigName = "Creator", OrigType = "String")
  public open var creator: xojostring = invoke("Xojo")

  public open var currentpage: xojonumber = invoke(1)
    set(`value`) {
      // Page numbers are 1-based. The check accepts 1 up to one more than pages.length(), so with
      // 3 pages it accepts 1 to 4.
      if (value >= 1L && value.toInt() - 1 <= pages.length()) {
        field = value
        val tmp = createObject("CurrentPage", "value" to value)
        addObjectToCurrentPage(tmp)
        return
      }
      // Out-of-range values throw before the field is assigned, so the current page stays
      // unchanged.
      throw outofboundsexception("Invalid page index: $value")
    }

  public var embeddedfonts: kotlin.Boolean = true

  public val graphics: pdfgraphics = pdfgraphics(this)

  public var keywords: xojostring = invoke("")

  private var language: xojostring = invoke("")

  private var permissions: com.privora.android.pdfpermissions? = null

  public var subject: xojostring = invoke("")

  public var title: xojostring = invoke("")

  private var vieweroptions: com.privora.android.pdfvieweroptions? = null

  private val tocEntries: MutableList<com.privora.android.pdftocentry> =
      ArrayList<com.privora.android.pdftocentry>()

  private val brushCache: MutableList<com.privora.android.graphicsbrush> =
      ArrayList<com.privora.android.graphicsbrush>()

  private val fontCache: MutableList<android.graphics.Typeface> =
      ArrayList<android.graphics.Typeface>()

  private val imageCache: MutableList<com.privora.android.picture> =
      ArrayList<com.privora.android.picture>()

  private val pathCache: MutableList<android.graphics.Path> = ArrayList<android.graphics.Path>()

  private val shadowBrushCache: MutableList<com.privora.android.shadowbrush> =
      ArrayList<com.privora.android.shadowbrush>()

  private var textPaint: android.text.TextPaint? = null

  private var mAntiAliased: kotlin.Boolean = true

  private var mBold: kotlin.Boolean = false

  private var mBrush: android.graphics.Shader? = null

  private var mCharacterSpacing: kotlin.Float = 0.0f

  private var mDrawingColor: kotlin.Int = Int.black

  private var mFont: android.graphics.Typeface? = graphics.mFont?._mFont

  /**
   * Property initializers run in declaration order, so graphics must be declared above these two
   * lines. This throws if graphics has no font yet.
   */
  private var mFontSize: kotlin.Float = graphics.mFont!!.size.toFloat()

  private var mItalic: kotlin.Float = 0.0f

  private var mLineCap: android.graphics.Paint.Cap? = null

  private var mLineDashOffset: kotlin.Double = 0.0

  private var mLineJoin: android.graphics.Paint.Join? = null

  private var mMiterLimit: kotlin.Float = 0.0f

  private var mOutline: kotlin.Boolean = false

  private var mPenSize: kotlin.Float = 1.0f

  private var mTransparency: kotlin.Int = 0

  private var mUnderline: kotlin.Boolean = false

  private var cachedShadow: com.privora.android.shadowbrush? = null

  /**
   * The sorted map keeps page keys in ascending order when iterated.
   */
  private val pageItems: MutableMap<kotlin.Int, MutableList<PDFPageItem>> =
      sortedMapOf<kotlin.Int, MutableList<PDFPageItem>>()

  private val pageTransitions: MutableMap<kotlin.Int, com.privora.android.pdftransition> =
      sortedMapOf<kotlin.Int, com.privora.android.pdftransition>()

  private val mTemplateActions: jsonitem = jsonitem()

  private var mTemplateActionCount: kotlin.Int = 0

  private val mTemplateImages: jsonitem = jsonitem()

  private var mTemplateImageCount: kotlin.Int = 0

  private val kInvalidArgumentsCount: String = "PDF Parser: Invalid arguments count."

  /**
   * Unlike the other constructors, this one adds no initial page.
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

  public fun `constructor`(`value`: jsonitem?) {
    addNewPage(pagesizes.letter, true)
    // This throws when either the item or its JSON object is null. A letter page has already been
    // added by then.
    if (`value`?._jsonObj == null) {
      throw nilobjectexception()
    }
    val json = `value`._jsonObj!!
    // getJSONObject throws a JSONException when a section is missing, but optString falls back to
    // an empty string for a missing key.
    val general = json.getJSONObject("General")
    author = invoke(general.optString("Author"))
    creator = invoke(general.optString("Creator"))
    keywords = invoke(general.optString("Keywords"))
    subject = invoke(general.optString("Subject"))
    title = invoke(general.optString("Title"))
    val document = json.getJSONObject("Document")
    // A missing flag reads as false here, not as the property's default.
    compressed = invoke(document.optBoolean("Compression"))
    embeddedfonts = invoke(document.optBoolean("EmbeddedFonts"))
    landscape = invoke(document.optBoolean("Landscape"))
    // A missing size reads as 0.
    val width = document.optInt("Width")
    val height = document.optInt("Height")
    getCurrentPageObject!!.put("width", width)
    getCurrentPageObject!!.put("height", height)
    val images = json.getJSONObject("Images")
    // Every entry under each image type is base64-decoded into the image cache. The !! throws if a
    // picture cannot be built from the data.
    for (type in images.keys()) {
      val obj = images.getJSONObject(type)
      for (name in obj.keys()) {
        imageCache.add(com.privora.android.picture.fromPDFJsonData(decodebase64(invoke(obj.optString(name))))!!)
      }
    }
    // Text commands carry their text before an _ENDTEXT_ marker, followed by the other arguments
    val textCommandsCandidates = arrayListOf("DrawText",
        "AddAnnotation",
        "AddLinkArea",
        "AddLinkToPDFArea",
        "AddTOCEntry")
    // This is recomputed for every action, so one text command does not affect the next.
    var textCommand: kotlin.Boolean = false
    val actions = json.getJSONObject("Actions")
    for (actionSequence in actions.keys()) {
      val action = actions.getJSONObject(actionSequence)
      for (actionType in action.keys()) {
        val actionContent = action.getString(actionType)
        val arguments: MutableList<String>
        textCommand = textCommandsCandidates.contains(actionType)
        if (textCommand) {
          val textCommandParts = actionContent.toString().split("_ENDTEXT_")
          // The part after the marker starts with a comma, so the split gives an empty first
          // element, which the next step drops.
          var textParam = textCommandParts[1].split(",").toMutableList()
          if (textParam.isNotEmpty()) {
            textParam = textParam.drop(1).toMutableList()
          }
          // The text part ends with the separator that came before the marker, so its last
          // character is dropped. For example, "Hi, there,_ENDTEXT_,10,20" gives the arguments
          // "Hi, there", "10" and "20", and commas inside the text survive.
          textParam.add(0, textCommandParts[0].substring(0, textCommandParts[0].length - 1))
          arguments = textParam
        } else {
          arguments = actionContent.split(",").toMutableList()
        }
        // Action types not listed here are skipped without error, because this when has no else
        // branch.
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

  public fun `constructor`(`value`: pagesizes?) {
    // A null page size throws a NullPointerException here.
    addNewPage(`value`!!, true)
  }

  public fun `constructor`(width: xojonumber, height: xojonumber) {
    addNewPage(width.toDouble(), height.toDouble(), true)
  }
}
