/*
 * Iterates a dictionary over the keys captured once at construction. For each key it yields a
 * dictionaryentry in a xojovariant, with the value read at that step.
 */
package com.privora.android

@Suppress("CanBeParameter", "MemberVisibilityCanBePrivate")
// store the dictionary keys in an array for iterating
class _DictionaryIterator(d: dictionary) : Iterator<xojovariant> {

    val d = d
    val keys = d.keys()
    var pos = 0

    override fun hasNext(): Boolean {
        // A null key array iterates as empty.
        keys ?: return false
        return pos < keys.size
    }

    override fun next(): xojovariant {
        keys ?: throw nilobjectexception()
        val key = keys[pos]
        val de = dictionaryentry()
        de.key = key
        de.value = d.value(key)
        pos++
        return xojovariant(de)
    }
}
