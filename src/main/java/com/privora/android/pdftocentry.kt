/*
 * Models a table-of-contents tree whose entries carry a 1-based page, a title, a position and a
 * text style, and keep their children with parent links. addentry and removeentry edit a node's
 * child list and set or clear each child's parent. writeTo builds PDFBox outline items for the
 * whole tree, recursing through toOutlineItem, and appends them to the document outline. It
 * creates that outline if absent and can expand every node. The companion invoke casts values or
 * variants, mapping null to nilobjectexception and wrong types to illegalcastexception.
 */
package com.privora.android

import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDDocumentCatalog
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageXYZDestination
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem

open class pdftocentry : pdfoutlinesroot {

constructor(c:Char):this()

@XojoIntrospection(OrigName="Constructor")
constructor() : super() {
  this.constructor()
}

override fun constructor() {}

@XojoIntrospection(OrigName="Constructor")
constructor(
        pageNumber: xojonumber,
        title: xojostring,
        x: xojonumber,
        y: xojonumber
) : super() {
  this.constructor(pageNumber, title, x, y)
}

fun constructor(
        pageNumber: xojonumber,
        title: xojostring,
        x: xojonumber,
        y: xojonumber
) {
  this.page = pageNumber
  this.title = title
  this.x = x
  this.y = y
}

@XojoIntrospection(OrigName="Bold", OrigType="Boolean")
open var bold : Boolean = false

@XojoIntrospection(OrigName="DrawingColor", OrigType="Color")
open var drawingcolor : Int = Int.black

@XojoIntrospection(OrigName="Italic", OrigType="Boolean")
open var italic : Boolean = false

@XojoIntrospection(OrigName="Page", OrigType="Integer")
open var page : xojonumber = com.privora.android.invoke(0)

private var _parent : pdftocentry? = null

@XojoIntrospection(OrigName="Parent", OrigType="PDFTOCEntry", CanWrite=false)
open val parent : pdftocentry?
get() = _parent

@XojoIntrospection(OrigName="Title", OrigType="String")
open var title : xojostring = com.privora.android.invoke("")

@XojoIntrospection(OrigName="X", OrigType="Integer")
open var x : xojonumber = com.privora.android.invoke(0)

@XojoIntrospection(OrigName="Y", OrigType="Integer")
open var y : xojonumber = com.privora.android.invoke(0)

private val children : MutableList<pdftocentry> = mutableListOf()

companion object {
  @JvmStatic
  fun _DebugInit() {
    val keep: Int = 42
  }
  operator fun invoke(tocast: Any?): pdftocentry {
    if (tocast == null) {
      throw nilobjectexception()
    }
    try {
      if (tocast is xojovariant) {
        return tocast.variantvalue as pdftocentry
      }
      if (tocast is pdftocentry) {
        return tocast
      } else {
        throw illegalcastexception()
      }
    } catch (e: NullPointerException) {
      throw nilobjectexception()
    } catch (e: ClassCastException) {
      throw illegalcastexception()
    }
  }
}

@XojoIntrospection(OrigName="AddEntry")
open fun addentry(vararg entry: pdftocentry) {
  for (e in entry) {
    // Only the new parent link is set. The entry is not removed from a previous parent's list, and
    // adding the same entry twice lists it twice.
    if (e._parent !== this) e._parent = this
    children.add(e)
  }
}

@XojoIntrospection(OrigName="AddEntry")
open fun addentry(entries: xojoarray<pdftocentry>) {
  entries.forEach { addentry(it) }
}

@XojoIntrospection(OrigName="Entries")
open fun entries(): xojoarray<List<pdftocentry>> {
  return xojoarray(children)
}

@XojoIntrospection(OrigName="EntryAt")
open fun entryat(index: xojonumber): pdftocentry {
  // The index is zero-based, and an index out of range throws IndexOutOfBoundsException from the
  // list.
  return children[index.toInt()]
}

@XojoIntrospection(OrigName="RemoveAt")
open fun removeat(index: xojonumber) {
  val removed = children.removeAt(index.toInt())
  removed._parent = null
}

@XojoIntrospection(OrigName="RemoveEntry")
open fun removeentry(
        vararg entries: pdftocentry
) {
  entries.forEach {
    // remove drops only the first matching occurrence, and the parent link is cleared only when a
    // match was found.
    if (children.remove(it)) {
      it._parent = null
    }
  }
}

@XojoIntrospection(OrigName="RemoveEntry")
open fun removeentry(entries: xojoarray<pdftocentry>) {
  entries.forEach {
    if (children.remove(it)) {
      it._parent = null
    }
  }
}

private fun toOutlineItem(doc: PDDocument): PDOutlineItem {
  val item = PDOutlineItem()
  item.isBold = bold
  item.isItalic = italic
  item.textColor = convertXojoColorToPDColor(drawingcolor)
  item.title = item.title
  // The page is 1-based and clamped to the document. With 5 pages, page 0 maps to the first page
  // and page 9 to the last. A document with no pages makes coerceIn throw.
  val idx = (page.toInt() - 1
    ).coerceIn(0, doc.numberOfPages - 1)
  val dest = PDPageXYZDestination()
  item.title = title.toString()
  dest.page = doc.getPage(idx)
  dest.left = x.toInt()
  // PDF measures from the bottom edge, so a y counted from the top is flipped. For example, a
  // media box 792 high with y 100 gives a top of 692.
  dest.top = dest.page.mediaBox.height.toInt() - y.toInt()
  // A zoom of 0 leaves the viewer's current magnification unchanged.
  dest.zoom = 0f
  item.destination = dest
  for (c in children)
    item.addLast(c.toOutlineItem(doc))
  return item
}

private fun openAllChildren(node: PDOutlineItem) {
  var child = node.firstChild
  while (child != null) {
    child.openNode()
    openAllChildren(child)
    child = child.nextSibling
  }
}

/**
 * Each call appends another root item, so writing twice puts two copies of the tree in the
 * outline.
 */
internal fun writeTo(

        doc: PDDocument,
        openAll: Boolean = true
) {
  val catalog: PDDocumentCatalog = doc.documentCatalog
  var outlines = catalog.documentOutline
  if (outlines == null) {
    outlines = PDDocumentOutline()
    catalog.setDocumentOutline(outlines)
  }
  val rootItem = this.toOutlineItem(doc)
  outlines.addLast(rootItem)
  if (openAll) {
    rootItem.openNode()
    openAllChildren(rootItem)
    outlines.openNode()
  }
}

}
