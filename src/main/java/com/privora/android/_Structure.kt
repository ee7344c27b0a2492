package com.privora.android

/** The superclass for all structure types. */
open class _Structure(){

    /** The size of the structure. */
    val size:xojonumber
        get() = throw platformnotsupportedexception("Structure.Size is not supported on Android.")

    /** The contents of the structure returned as a string. */
    fun stringvalue(littleendian:Boolean):xojostring{
        // Size, StringValue and ByteValue all throw on this platform, whatever the littleendian
        // argument is.
        throw platformnotsupportedexception("Structure.StringValue() is not supported on Android.")
    }

    /** The contents of the structure returned as an Array of UInt8. */
    fun bytevalue(littleendian:Boolean):xojoarray<xojonumber>{
        throw platformnotsupportedexception("Structure.ByteValue() is not supported on Android.")
    }
}
