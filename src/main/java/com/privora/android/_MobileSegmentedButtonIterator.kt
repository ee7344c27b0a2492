/*
 * Walks the segments from index 0 through lastsegmentindex inclusive, reading that bound again on
 * each hasNext, and wraps each segment in a xojovariant.
 */
package com.privora.android

// store each segment in a variant for iterating
class _MobileSegmentedButtonIterator(msb: mobilesegmentedbutton) : Iterator<xojovariant> {

    val msb = msb
    private var pos : xojonumber = invoke(0)

    override fun hasNext(): Boolean = (pos <= msb.lastsegmentindex)

    override fun next(): xojovariant {
        val segment = msb.segmentat(pos)
        pos = pos.plus(1)
        return xojovariant(segment)
    }
}
