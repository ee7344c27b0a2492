/*
 * Wraps a Kotlin Pair of two xojovariant values, filled by a two-argument constructor that rejects
 * nulls, and offers invoke to turn a variant or pair into a pair.
 */
package com.privora.android

open class pair {
    lateinit var _pair:Pair<xojovariant, xojovariant>

    constructor(c:Char){
    }
    constructor(){
        // This calls the open member function named constructor, not a constructor, so subclasses
        // can hook in; the base version does nothing.
        constructor()
    }
    @XojoIntrospection(OrigName = "Constructor")
    constructor(left:xojovariant?,right:xojovariant?):this(){
        constructor(left,right)
    }
    open fun constructor(){
    }
    open fun constructor(left:xojovariant?,right:xojovariant?){
        if(left== null || right == null)
            throw nilobjectexception()
        _pair = Pair(left,right)
    }
    @XojoIntrospection(OrigName = "Left", OrigType = "Variant", CanWrite = false)
    val left: xojovariant?
        get() =_pair.first 
    @XojoIntrospection(OrigName = "Right", OrigType = "Variant", CanWrite = false)
    val right: xojovariant?
        get() = _pair.second
    companion object{
        fun invoke(tocast:Any?):pair{
            if (tocast == null)
                throw nilobjectexception()
            try {
                // A variant wrapping another type raises ClassCastException, mapped to
                // illegalcastexception; one holding null fails the cast with NullPointerException,
                // mapped to nilobjectexception.
                return when (tocast) {
                    is xojovariant -> tocast.variantvalue as pair
                    is pair -> tocast
                    else -> throw illegalcastexception()
                }
            } catch( e:NullPointerException) {
                throw nilobjectexception()
            } catch (e: ClassCastException) {
                throw illegalcastexception()
            }
        }
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }
    }
}
