/*
 * Declares the contract for output targets: write a string, flush buffered data, which may throw
 * ioexception, and report whether a write failed.
 */
package com.privora.android

public open interface writeable {

  @XojoIntrospection(OrigName = "Flush")
  @Throws(ioexception::class)
  open fun flush( )

  @XojoIntrospection(OrigName = "Write")
  open fun write( data: xojostring )

  @XojoIntrospection(OrigName = "WriteError", OrigType = "Boolean")
  open fun writeerror( ): Boolean
}
