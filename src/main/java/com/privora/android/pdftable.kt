/*
 * Holds a table's margins, column count, comma-separated column widths, header flag and optional
 * data source, and computes the cell widths of one row. computeRowCellWidths asks the data source
 * which cells merge, cleans those ranges, then walks the columns, giving each merged span the sum
 * of its column widths. The companion invoke casts a value or variant, reporting null as
 * nilobjectexception and a wrong type as illegalcastexception.
 */
package com.privora.android

open class pdftable {

constructor(c:Char):this()

@XojoIntrospection(OrigName="Constructor")
constructor() : super() {
  this.constructor()
}

open fun constructor() {}

@XojoIntrospection(OrigName="BottomMargin", OrigType="Double")
open var bottommargin : xojonumber = com.privora.android.invoke(0)

@XojoIntrospection(OrigName="ColumnCount", OrigType="Integer")
open var columncount : xojonumber = com.privora.android.invoke(1)

@XojoIntrospection(OrigName="ColumnWidths", OrigType="String")
open var columnwidths : xojostring = com.privora.android.invoke("100")

@XojoIntrospection(OrigName="DataSource", OrigType="PDFTableDataSource")
open var datasource: pdftabledatasource? = null

@XojoIntrospection(OrigName="HasRepeatingHeader", OrigType="Boolean")
open var hasrepeatingheader : Boolean = false

@XojoIntrospection(OrigName="TopMargin", OrigType="Double")
open var topmargin : xojonumber = com.privora.android.invoke(0)

companion object {
  @JvmStatic
  fun _DebugInit() {
    val keep: Int = 42
  }
  operator fun invoke(tocast: Any?): pdftable {
    if (tocast == null) {
      throw nilobjectexception()
    }
    try {
      if (tocast is xojovariant) {
        return tocast.variantvalue as pdftable
      }
      if (tocast is pdftable) {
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

/**
 * Returns one width per rendered cell, from left to right. For example, with four columns of
 * widths "100,50,50,80" and a merge from column 2 to column 1, the result is [100, 100, 80],
 * because columns 1 and 2 are combined.
 */
internal fun computeRowCellWidths(row: xojonumber): List<Double> {
  val merges = xojoarray<cellrange>()
  datasource?.mergecellsforrow(row, merges)
  val widths = mutableListOf<Double>()
  var col = 0
  // Reversed ranges are put in order and ranges wholly outside 0..columncount-1 are dropped. The
  // rest are clamped into that span and sorted by their first column.
  val normalizedMerges = merges
    .mapNotNull { range ->
      val start = if (range.startcolumn <= range.endcolumn)
        range.startcolumn
      else
        range.endcolumn
      val end = if (range.startcolumn <= range.endcolumn)
        range.endcolumn
      else
        range.startcolumn
      if (end >= 0L && start < columncount) {
        cellrange(start.coerceAtLeast(
            com.privora.android.invoke(0)
          ),
          end.coerceAtMost(
            columncount.minus(1)
          )
        )
      } else {
        null
      }
    }.sortedBy { it.startcolumn }
  var mi = 0
  // The widths are parsed once here because the getter splits the string again on every access.
  // The string needs at least columncount entries.
  val pdwidths = columnWidths
  while (col < columncount.toInt()) {
    // Skips ranges that start inside a span already merged, so with (1,2) and (2,3) only the first
    // range is applied.
    while (mi < normalizedMerges.size && normalizedMerges[mi].startcolumn.toInt() < col) mi++
    val range = if (mi < normalizedMerges.size) normalizedMerges[mi] else null
    if (range != null && range.startcolumn.toInt() == col) {
      widths.add(sumWidth(pdwidths, range.startcolumn.toInt(), range.endcolumn.toInt()))
      col = range.endcolumn.toInt() + 1
      mi++
    } else {
      widths.add(pdwidths[col])
      col++
    }
  }
  return widths
}

// Widths parsed from the comma-separated columnwidths string
private val columnWidths: DoubleArray
get() {
  return columnwidths
    .split(com.privora.android.invoke(","))
    .map {
      it.trim().invoke()
        .todouble().toDouble()
    }
    .toDoubleArray()
}

private fun sumWidth(columnWidths: DoubleArray, start: Int, end: Int): Double {
  var sum = 0.0
  for (i in start..end) {
    sum += columnWidths[i]
  }
  return sum
}

}
