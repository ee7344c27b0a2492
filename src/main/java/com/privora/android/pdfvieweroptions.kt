/*
 * Holds viewer display settings and, in writeTo, applies them to a PDFBox document as the
 * catalog's page mode and page layout plus a new viewer-preferences dictionary. The two enums are
 * translated to PDF name strings inside writeTo, and the boolean visibility settings become
 * inverted hide flags. The companion invoke turns a variant or an instance into this type, and
 * turns null or failed casts into the library's own exceptions.
 */
package com.privora.android

import com.tom_roush.pdfbox.cos.COSDictionary
import com.tom_roush.pdfbox.cos.COSName
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDDocumentCatalog
import com.tom_roush.pdfbox.pdmodel.interactive.viewerpreferences.PDViewerPreferences

@Open
class pdfvieweroptions() {
  /**
   * The Char argument is ignored, so this behaves exactly like the no-argument constructor,
   * including the init hook.
   */
  @Open public constructor(c: Char) : this()

  // Hook run at the end of default construction
  @Open open fun constructor() {}

  @Open @com.privora.android.XojoIntrospection(OrigName = "CenterWindow", OrigType = "Boolean") open var centerwindow : Boolean = false

  @Open @com.privora.android.XojoIntrospection(OrigName = "DisplayTitle", OrigType = "Boolean") open var displaytitle : Boolean = false

  @Open @com.privora.android.XojoIntrospection(OrigName = "FitWindowToPage", OrigType = "Boolean") open var fitwindowtopage : Boolean = false

  @Open @com.privora.android.XojoIntrospection(OrigName = "Fullscreen", OrigType = "Boolean") open var fullscreen : Boolean = false

  @Open public enum class layouts(val value : xojonumber) : _EnumInteger {
    singlepage(xojonumber(0)),
    continuousscroll(xojonumber(1)),
    facingleft(xojonumber(2)),
    facingright(xojonumber(3));
    @Open public override fun IntegerValue() : xojonumber {
      return this.value
    }

    public companion object {
      @Open public operator fun invoke(value : xojonumber) : layouts {
        // first throws NoSuchElementException when no constant's value equals the argument, for
        // example xojonumber(4).
        return entries.first({it.value == value})
      }

    }
  }

  @Open @com.privora.android.XojoIntrospection(OrigName = "Layout", OrigType = "Layouts", Computed = true) open var layout : layouts = layouts.singlepage

  @Open @com.privora.android.XojoIntrospection(OrigName = "MenubarVisible", OrigType = "Boolean") open var menubarvisible : Boolean = false

  @Open public enum class sidebars(val value : xojonumber) : _EnumInteger {
    none(xojonumber(0)),
    tableofcontents(xojonumber(1)),
    thumbnail(xojonumber(2));
    @Open public override fun IntegerValue() : xojonumber {
      return this.value
    }

    public companion object {
      @Open public operator fun invoke(value : xojonumber) : sidebars {
        // Same lookup as layouts; a value such as xojonumber(3) matches nothing and throws.
        return entries.first({it.value == value})
      }

    }
  }

  @Open @com.privora.android.XojoIntrospection(OrigName = "Sidebar", OrigType = "Sidebars", Computed = true) open var sidebar : sidebars = sidebars.none

  @Open @com.privora.android.XojoIntrospection(OrigName = "ToolbarVisible", OrigType = "Boolean") open var toolbarvisible : Boolean = false

  @Open @com.privora.android.XojoIntrospection(OrigName = "WindowControlsVisible", OrigType = "Boolean") open var windowcontrolsvisible : Boolean = false

  /**
   * Each call overwrites the catalog's PageMode and PageLayout and attaches a fresh preferences
   * dictionary, so any viewer preferences the document already had are dropped.
   */
  @com.privora.android.KotlinAccessFriendsOnly internal final fun writeTo(doc: PDDocument) {
    val kRoot : PDDocumentCatalog = doc.documentCatalog
    val dict : COSDictionary = COSDictionary()
    val prefs : PDViewerPreferences = PDViewerPreferences(dict)
    val sSidebar : kotlin.String = when (this@pdfvieweroptions.sidebar) {
      sidebars.none -> "UseNone"
      sidebars.tableofcontents -> "UseOutlines"
      sidebars.thumbnail -> "UseThumbs"
    }
    // In full screen, the sidebar choice moves to NonFullScreenPageMode for use after leaving full
    // screen: fullscreen with thumbnail gives PageMode FullScreen and NonFullScreenPageMode
    // UseThumbs.
    if (fullscreen) {
      kRoot.cosObject.setName(COSName.PAGE_MODE, "FullScreen")
      prefs.cosObject.setName(COSName.NON_FULL_SCREEN_PAGE_MODE, sSidebar)
    } else {
      kRoot.cosObject.setName(COSName.PAGE_MODE, sSidebar)
    }
    val sLayout : kotlin.String = when (this@pdfvieweroptions.layout) {
      layouts.singlepage -> "SinglePage"
      // Continuous scrolling is the single-column layout, while singlepage shows one page at a
      // time.
      layouts.continuousscroll -> "OneColumn"
      layouts.facingleft -> "TwoColumnLeft"
      layouts.facingright -> "TwoColumnRight"
    }
    kRoot.cosObject.setName(COSName.PAGE_LAYOUT, sLayout)
    prefs.setCenterWindow(centerwindow)
    prefs.setDisplayDocTitle(displaytitle)
    prefs.setFitWindow(fitwindowtopage)
    // Visibility is inverted into Hide flags, so with the default false values the menubar,
    // toolbar and window controls are all requested hidden.
    prefs.setHideMenubar(!menubarvisible)
    prefs.setHideToolbar(!toolbarvisible)
    prefs.setHideWindowUI(!windowcontrolsvisible)
    // Only this assignment links the filled dictionary into the catalog; the prefs object is not
    // attached before this line.
    kRoot.viewerPreferences = prefs
  }

  init {
    constructor()
  }
  @com.privora.android.KotlinAccessFriendsOnly public companion object {
    // Debug hook; has no effect
    @JvmStatic
    fun _DebugInit() {
      val keep = 42
    }

    /**
     * Null input raises nilobjectexception, a variant is unwrapped and cast, and any other type
     * raises illegalcastexception. A NullPointerException or ClassCastException from the unwrap is
     * rethrown as the matching library exception.
     */
    @Open public operator fun invoke(tocast: kotlin.Any?) : pdfvieweroptions {
      if (tocast == null) {
        throw nilobjectexception()
      }
      return try {
        when (tocast) {
          is xojovariant -> tocast.variantvalue as pdfvieweroptions

          is pdfvieweroptions -> tocast

          else -> throw illegalcastexception()
        }
      } catch (e : kotlin.NullPointerException) {
        throw nilobjectexception()
      } catch (c : kotlin.ClassCastException) {
        throw illegalcastexception()
      }
    }
  }
}
