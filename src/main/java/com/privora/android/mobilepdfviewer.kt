/*
 * A PDF viewing control built on the PDFView library, with its position, size, anchoring,
 * visibility, accessibility and focus members all forwarded to one shared _MobileUIControl helper.
 * Setting document loads that file into the view, and page and pagecount then read the view's own
 * live state. Content and pictureofpageat each reopen the file named by document on their own,
 * with PDFBox for text and Android's PdfRenderer for a page image, so neither depends on what the
 * view has rendered. The companion's invoke converts untyped values to this class and maps
 * failures to Xojo-style exceptions.
 */
package com.privora.android

import android.content.Context
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.AttributeSet
import androidx.appcompat.view.ContextThemeWrapper
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.link.DefaultLinkHandler
import com.github.barteksc.pdfviewer.link.LinkHandler
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.text.PDFTextStripper

open class mobilepdfviewer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): PDFView(context, attrs), mobileuicontrol {
  /**
   * Holds the shared control state; every forwarded property reads and writes through it, so this
   * view keeps no copies of those values.
   */
  private val uiControl : com.privora.android._MobileUIControl = com.privora.android._MobileUIControl(this)
  /**
   * Zoom limits are set before handing off to the shared opening method: a double-tap middle level
   * of 2x within a 1x to 4x range.
   */
  override fun _CallOpeningEvent() { // The control is opening, do anything necessary to any defaults get to the Xojo native object
    useBestQuality(true)
    setMidZoom(2.0F)
    setMinZoom(1.0F)
    setMaxZoom(4.0F)
    uiControl._CallOpeningMethod()
  }
  
  override fun _setName(s: xojostring){
    uiControl._setName(s)
  }
  @XojoIntrospection(OrigName="Left", OrigType="Integer")
  override var left: xojonumber
  get() = uiControl.left
  set(value) { uiControl.left = value }
  @XojoIntrospection(OrigName="Top", OrigType="Integer")
  override var top: xojonumber
  get() = uiControl.top
  set(value) { uiControl.top = value }
  @XojoIntrospection(OrigName="Width", OrigType="Integer")
  override var width: xojonumber
  get() = uiControl.width
  set(value) { uiControl.width = value }
  @XojoIntrospection(OrigName="Height", OrigType="Integer")
  override var height: xojonumber
  get() = uiControl.height
  set(value) { uiControl.height = value }
  @XojoIntrospection(OrigName="LockLeft", OrigType="Boolean")
  override var lockleft: Boolean
  get() = uiControl.lockleft
  set(value) { uiControl.lockleft = value }
  @XojoIntrospection(OrigName="LockRight", OrigType="Boolean")
  override var lockright: Boolean
  get() = uiControl.lockright
  set(value) { uiControl.lockright = value }
  @XojoIntrospection(OrigName="LockTop", OrigType="Boolean")
  override var locktop: Boolean
  get() = uiControl.locktop
  set(value) { uiControl.locktop = value }
  @XojoIntrospection(OrigName="LockBottom", OrigType="Boolean")
  override var lockbottom: Boolean
  get() = uiControl.lockbottom
  set(value) { uiControl.lockbottom = value }
  @Suppress("INAPPLICABLE_JVM_NAME")
  @XojoIntrospection(OrigName="Enabled", OrigType="Boolean")
  override var enabled: Boolean
  get() = uiControl.enabled
  /**
   * The setter gets a separate JVM name because setEnabled(boolean) already exists on the Android
   * View this class extends.
   */
  @JvmName("SetEnabled_")
  set(value) { uiControl.enabled = value }
  @XojoIntrospection(OrigName="Visible", OrigType="Boolean")
  override var visible: Boolean
  get() = uiControl.visible
  set(value) { uiControl.visible = value }
  @XojoIntrospection(OrigName="AccessibilityHint", OrigType="String")
  override var accessibilityhint: xojostring
  get() = uiControl.accessibilityhint
  set(value) { uiControl.accessibilityhint = value }
  @XojoIntrospection(OrigName="AccessibilityLabel", OrigType="String")
  override var accessibilitylabel: xojostring
  get() = uiControl.accessibilitylabel
  set(value) { uiControl.accessibilitylabel = value }
  
  @XojoIntrospection(OrigName="Refresh")
  override fun refresh(){ 
    uiControl.refresh()
  }

  override fun _ApplyPositioning() { 
    uiControl._ApplyPositioning()
  }
  override fun hook_opening(opening: (mobilecontrol) -> Unit) { 
    uiControl.hook_opening(opening)
  }
  override fun hook_closing(closing: (mobilecontrol) -> Unit) { 
    uiControl.hook_closing(closing)
  }

  @XojoIntrospection(OrigName="Handle", OrigType="Ptr")
  override fun handle(): Any? { 
    // The native handle is the view object itself, not a wrapper.
    return this
  }

  @XojoIntrospection(OrigName="Name", OrigType="String", CanWrite=false)
  override var name: xojostring = "".invoke()
  get()  = uiControl.name

  @XojoIntrospection(OrigName="SetFocus")
  override fun setfocus(){ 
    uiControl.setfocus()
  }

  @XojoIntrospection(OrigName="ClearFocus")
  override fun clearfocus(){ 
    uiControl.clearfocus()
  }

  @XojoIntrospection(OrigName="Parent", OrigType="MobileUIControl")
  override var parent : mobileuicontrol? = null
  

//<editor-fold defaultstate="collapsed">    

  //Note: Constructors are not part of the Xojo language, but are needed here to ensure the PDFView/ View code runs properly.  Do not remove the constructors.
  constructor() : this(ContextThemeWrapper(mobileapplication.currentActivity(), com.google.android.material.R.style.Theme_MaterialComponents), null, com.google.android.material.R.style.Theme_MaterialComponents) { }
  
//</editor-fold>  
  private var backgroundcolor_holder: colorgroup? = null

  /**
   * The hex literal is a Long because it exceeds Int.MAX_VALUE, so toInt keeps the same 32 bits as
   * a packed ARGB color.
   */
  private val _DefaultBackgroundColor : Int = 0xffe0e0e0.toInt()

  @XojoIntrospection(OrigName="BackgroundColor", OrigType="ColorGroup", Computed=true)
  open var backgroundcolor : colorgroup?
  get() = backgroundcolor_holder
  set(backgroundcolor) {
    this.backgroundcolor_holder = backgroundcolor
    
    // Assigning null restores the default grey, even in dark mode, unlike the light-mode-only
    // check in init.
    if (backgroundcolor != null) {
      setBackgroundColor(backgroundcolor.tocolor())
    } else {
      setBackgroundColor(this._DefaultBackgroundColor)
    }
  }
  
  init{
    // The default grey is set only in light mode.
    if (!Int.isdarkmode()){
      setBackgroundColor(_DefaultBackgroundColor)
    }
  }
  
  //----------------------------------------
  private lateinit var oFile : PDFView.Configurator
  private var document_ : folderitem? = null
  @XojoIntrospection(OrigName="Document", OrigType="FolderItem", Computed=true)
  open var document : folderitem?
  get() = this.document_
  set(file:folderitem?) {
    this.document_ = file
    // Each assignment starts a fresh configurator from the file, adds 25 pixels of spacing between
    // pages and the link handler, and load starts displaying it.
    oFile = this.fromFile(file?.File())
    oFile = oFile
    .spacing(25)
    .linkHandler(oLinkHandler)
    oFile.load()
  }
  /**
   * Declared after document, but property initializers run during construction, before any caller
   * can set document, so it is set when the setter uses it.
   */
  private var oLinkHandler : LinkHandler = DefaultLinkHandler(this)
  @XojoIntrospection(OrigName="Page", OrigType="Integer", Computed=true, CanWrite=true)
  open var page : xojonumber = 0.invoke()
  get() = currentPage.invoke()
  set(value:xojonumber) {
    // The stored field is never read back, because the getter always reports the view's
    // currentPage.
    field = value
    // value goes to jumpTo unchanged, with no 1-based adjustment like the one in pictureofpageat.
    jumpTo(value.toInt())
  }
  
  @XojoIntrospection(OrigName="PageCount", OrigType="Integer", Computed=true, CanWrite=false)
  open var pagecount : xojonumber = 0.invoke()
  get() = pageCount.invoke()
  
  @XojoIntrospection(OrigName="Content", OrigType="String", Computed=true, CanWrite=false)
  open val content : xojostring
  get(){
    // The whole file is parsed again on every read, and use closes the PDDocument even when text
    // extraction throws.
    PDDocument.load(this.document?.File()).use { pdfDocument ->
      val stripper = PDFTextStripper()
      val pdfFileInText = stripper.getText(pdfDocument)
      return pdfFileInText.invoke()
    }
  }
  
  @XojoIntrospection(OrigName = "PictureOfPageAt", OrigType = "Picture")
  open fun pictureofpageat(index : xojonumber) : picture? {
    // Opened read-only and separately from the view, so rendering here does not disturb what is on
    // screen.
    val fileDescriptor = ParcelFileDescriptor.open(this.document?.File(), ParcelFileDescriptor.MODE_READ_ONLY)
    val pdfRenderer = PdfRenderer(fileDescriptor)
    
    
    // Index is 1-based: 1 maps to page 0, pageCount maps to the last page, and 0 or pageCount+1
    // falls outside the range.
    val pageIndex = (index-1).toInt()
    if (pageIndex < 0 || pageIndex >= pdfRenderer.pageCount){
      // Both handles are closed here because the try/finally that would release them has not been
      // entered yet.
      pdfRenderer.close()
      fileDescriptor.close()
      throw outofboundsexception()
    }
    // Width is fixed and height keeps the page's aspect ratio, e.g. a 612x792 page scales by about
    // 3.53 to a 2160x2795 bitmap.
    val targetWidth = 2160
    var page: PdfRenderer.Page? = null
    try {
      page = pdfRenderer.openPage(pageIndex)
      val scaleFactor = targetWidth.toFloat() / page.width.toFloat()
      val targetHeight = (page.height * scaleFactor).toInt()
      val bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888)
      page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
      // Clearing page after closing it keeps the finally block from closing it a second time.
      page.close()
      page = null
      return picture(bitmap)
    }
    catch (ex:Exception) {
      // Any exception from opening or rendering the page surfaces as nilobjectexception, while the
      // finally block still releases the page, renderer and descriptor.
      throw nilobjectexception()
    }
    finally {
      page?.close()
      pdfRenderer.close()
      fileDescriptor.close()
    }
  }

  fun invoke(): mobilepdfviewer {
    return this
  }

  companion object{
    @JvmStatic
    fun _DebugInit(){
      //Note: Each Xojo code class in this package should implement the _DebugInit method, so that in debug mode, there's a path to make sure that the class and its static values and methods get loaded.  When not in debug mode, this method is not used and can be ignored.
      val _dummy = 42 // A line of code is required in here.
    }
    /**
     * Accepts either a variant wrapping this class or an instance of it; null input raises
     * nilobjectexception.
     */
    infix fun invoke(tocast: Any?): mobilepdfviewer {
      if (tocast == null) {
        throw nilobjectexception()
      }
      try{
        return when (val o = tocast){
          is xojovariant -> return o.variantvalue as mobilepdfviewer
          is mobilepdfviewer -> return o
          else -> {
            throw illegalcastexception()
          }
        }
      }catch (e: NullPointerException) {
        // Raised when a variant holds null, since casting null to a non-null type throws
        // NullPointerException.
        throw nilobjectexception()
      }catch (e: ClassCastException) {
        // A variant holding some other type fails the cast and is reported as
        // illegalcastexception.
        throw illegalcastexception()
      }
    }
  }
}
