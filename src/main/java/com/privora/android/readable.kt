/*
 * Defines reading text in counted chunks, with an optional textencoding, plus checks for end of
 * input and for read failure.
 */
package com.privora.android

interface readable {

    @XojoIntrospection(OrigName = "Read", OrigType ="String")
    fun read(count: xojonumber, enc :textencoding? = null): xojostring
    @XojoIntrospection(OrigName = "EndOfFile", OrigType ="Boolean")
    fun endoffile():Boolean
    @XojoIntrospection(OrigName = "EOF", OrigType = "Boolean")
    fun eof(): Boolean
    @XojoIntrospection(OrigName = "ReadError", OrigType = "Boolean")
    fun readerror(): Boolean
}
