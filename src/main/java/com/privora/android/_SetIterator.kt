/*
 * Walks a Set by index with elementAt and converts each element through set.NativeToVariant.
 */
package com.privora.android

class _SetIterator(val _storage: Set<Any>) : Iterator<xojovariant> {

    var pos: Int = 0

    override fun hasNext(): Boolean {
        return pos < _storage.size
    }

    override fun next(): xojovariant {
        val answer = set.NativeToVariant(_storage.elementAt(pos))
        pos += 1
        return answer
    }




}
