/*
 * Counts from start toward endInclusive by stepValue, subtracting when down and adding otherwise;
 * next returns the current value and then steps it.
 */
package com.privora.android

/** An [Iterator] over a sequence of the values. */
class _NumberProgressionIterator(start: xojonumber, endInclusive: xojonumber, val stepValue: xojonumber, val down: Boolean) : Iterator<xojonumber> {

    val start = start
    val endInclusive = endInclusive
    var currentValue : xojonumber = start




    override operator fun hasNext(): Boolean{
        // Counting down from 5 to 1 by 2 yields 5, 3 and 1, because a bound that is hit exactly is
        // still included.
        if (down) return (currentValue.compareTo(endInclusive)) >= 0
        return (currentValue.compareTo(endInclusive)) <= 0
    }



    override operator fun next(): xojonumber {
            val answer = currentValue
            if (down){
                currentValue = currentValue - stepValue
            }else{
                currentValue = currentValue + stepValue
            }
            return answer
    }




}
