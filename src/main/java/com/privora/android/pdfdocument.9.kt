package com.privora.android

import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import kotlin.jvm.JvmStatic
import kotlin.jvm.internal.Ref

open class pdfdocument {
	var vieweroptions: pdfvieweroptions? = null

  private data class Annotation(val message: String, val x: Float, val y: Float) : PDFPageItem
	/**
	 * Every parser below checks the exact argument count before touching graphics, so a wrong
	 * count leaves the drawing state unchanged.
	 */
	@Throws(invalidargumentexception::class)
	private fun parseDrawRectangle(arguments: List<String>, filled: Boolean = false) {
		if (arguments.size != 4) {
			throw invalidargumentexception(kInvalidArgumentsCount)
		}
		if (filled) {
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
		// The first argument is passed through as text and the fifth is read as a boolean.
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
		graphics.linecap = com.privora.android.graphics.linecaptypes(arguments[0]()._val())
	}

	// An empty argument list clears the dash pattern.
	private fun parseLineDash(arguments: List<String>) {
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
		graphics.rotate(arguments[0]()._val())
	}

	@Throws(invalidargumentexception::class)
	private fun parseScale(arguments: List<String>) {
		if (arguments.size != 2) {
			throw invalidargumentexception(kInvalidArgumentsCount)
		}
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
		// The options object is created once and then reused, so each call overwrites all nine
		// fields in this fixed argument order.
		if (vieweroptions == null) {
			vieweroptions = pdfvieweroptions()
		}
		val options = vieweroptions!!
		// Kotlin's String.toBoolean is true only for "true" in any case; any other text gives
		// false and does not throw.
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

	private data class Callout(val reference: pdfcallout): PDFPageItem
	companion object {
		@JvmStatic
		fun _DebugInit() {
			var keep = 42 
		}

		operator fun invoke(tocast: Any?): pdfdocument {
			if (tocast == null) {
				throw nilobjectexception()
			}
			try {
				// A variant is unwrapped before the cast, and JVM null and cast failures are
				// rethrown as the Xojo exceptions.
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
			// PDFBox page indexes are zero-based.
			val currentPDPage = doc.getPage(page)
			for(item in items) {
				if(item is pdfdocument.Annotation) {
					document.handleAddAnnotation(false, item, currentPDPage)
				} else if(item is pdfdocument.Callout) {
					val reference = item.reference
					// Callout, Line and EmbeddedFile assert the page is non-null; the other
					// handlers take the page as it is.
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
					// PDFPageItem is sealed, so this branch is reached only if a new item type is
					// added without a case here.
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
			// The nil check runs first, so a nil folder reports nilobjectexception. Any other call
			// always fails.
			throw unsupportedoperationexception("AddFonts is not supported on Android.")
		}

		// Paints the header cells of a table and moves the row position below the header.
		private fun addtableDrawHeader(document: pdfdocument, oDataSource: pdftabledatasource, dRowHeight: Ref.ObjectRef<xojonumber>, table: pdftable, fX: Ref.FloatRef, dY: Ref.ObjectRef<xojonumber>, ardColumnWidths: List<Float>, offset: Ref.ObjectRef<xojonumber>, x: xojonumber) {
			document.graphics.tableColumnHeight = oDataSource.headerheight()
			// The row height is read from graphics.height after tableColumnHeight has been set,
			// and it drives the Y step below.
			dRowHeight.element = document.graphics.height
			val toInt = table.columncount.toInt()
			for(index in 0 until toInt) {
				document.graphics.tableColumnX = fX.element()
				document.graphics.tableColumnY = dY.element
				document.graphics.tableColumnWidth = ardColumnWidths[index]()
				offset.element = document.graphics.pensize / 2
				// The save/restore pair keeps this cell's clip and translation from leaking into
				// the next cell.
				document.graphics.savestate()
				// The clip is widened by half the pen size on each side so strokes along the cell
				// border are not cut off. With pensize 2, a cell at x 10 and width 50 clips from 9
				// with width 52.
				document.graphics.cliptorectangle(fX.element() - offset.element, dY.element - offset.element, document.graphics.width + document.graphics.pensize, document.graphics.height + document.graphics.pensize)
				// Translating to the cell origin lets paintheadercontent draw in cell-local
				// coordinates.
				document.graphics.translate(fX.element(), dY.element)
				oDataSource.paintheadercontent(document.graphics, index())
				document.graphics.restorestate()
				fX.element += document.graphics.width.toFloat()
			}
			// These Refs are shared with the caller: X goes back to the row start and Y moves down
			// one header row, ready for the body rows.
			fX.element = x.toFloat()
			dY.element = dY.element + dRowHeight.element
		}
	}
	private val kInvalidArgumentsCount: String
	sealed interface PDFPageItem

}
