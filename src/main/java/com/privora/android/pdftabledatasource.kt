/*
 * Callbacks a pdftable relies on for rows, heights, painting and merges. In the shown code only
 * mergecellsforrow is called, and only by computeRowCellWidths.
 */
package com.privora.android

interface pdftabledatasource {

  @XojoIntrospection(OrigName="AddNewRow", OrigType="Boolean")
  fun addnewrow(rowcount: xojonumber): Boolean

  @XojoIntrospection(OrigName="Completed")
  fun completed(x: xojonumber, y: xojonumber)

  @XojoIntrospection(OrigName="HeaderHeight", OrigType="Double")
  fun headerheight(): xojonumber

  /**
   * Implementers append the ranges to merge for the given row into cellstomerge. The ranges may be
   * reversed or run past the columns, because computeRowCellWidths normalizes them, and that
   * method ignores the Boolean result.
   */
  @XojoIntrospection(OrigName="MergeCellsForRow", OrigType="Boolean")
  fun mergecellsforrow(
      row: xojonumber,
      cellstomerge: xojoarray<cellrange>?
  ): Boolean

  @XojoIntrospection(OrigName="PaintAfter")
  fun paintafter(g: graphics?)

  @XojoIntrospection(OrigName="PaintBefore")
  fun paintbefore(g: graphics?)

  @XojoIntrospection(OrigName="PaintCell")
  fun paintcell(
      g: graphics?,
      row: xojonumber,
      column: xojonumber
  )

  @XojoIntrospection(OrigName="PaintHeaderContent")
  fun paintheadercontent(g: graphics?, column: xojonumber)

  @XojoIntrospection(OrigName="RowHeight", OrigType="Double")
  fun rowheight(): xojonumber

}
