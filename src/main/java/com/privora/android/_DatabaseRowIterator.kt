package com.privora.android

@Suppress("CanBeParameter", "MemberVisibilityCanBePrivate")
// store each column of the database row in a variant for iterating
class _DatabaseRowIterator(row: databaserow) : Iterator<xojovariant> {

    val row = row
    private var pos : xojonumber = invoke(0)

    /**
     * pos starts at 0 and lastcolumnindex is inclusive, so every column is returned.
     */
    override fun hasNext(): Boolean = (pos <= row.lastcolumnindex())

    override fun next(): xojovariant {
        val col = row.columnat(pos)
        pos = pos.plus(1)
        return xojovariant(col)
    }
}
