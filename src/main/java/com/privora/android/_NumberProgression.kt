/*
 * Describes an inclusive numeric range with a step and direction. iterator() and step() both pass
 * these values to a _NumberProgressionIterator, and step() swaps in the given step.
 */
package com.privora.android

import kotlin.ranges.ClosedRange

@Suppress("MemberVisibilityCanBePrivate", "UNUSED_PARAMETER")
internal class _NumberProgression(override val start: xojonumber, override val endInclusive: xojonumber, val step: xojonumber = invoke(1), val down: Boolean = false) : ClosedRange<xojonumber>, Iterable<xojonumber>
{
    override fun iterator(): Iterator<xojonumber> = _NumberProgressionIterator(start, endInclusive, step, down)

    fun step(i: xojonumber): _NumberProgressionIterator {
        return _NumberProgressionIterator(start,endInclusive,i,down)
    }
}
