/*
 * Base socket type: connection state, local address and port are plain fields, and close, connect,
 * poll and purge do nothing here, so subclasses supply the behavior.
 */
package com.privora.android

import java.io.IOException

open class socketcore {

    @XojoIntrospection(OrigType = "Boolean", OrigName = "IsConnected", CanWrite = false)
    open var isconnected = false

    @XojoIntrospection(OrigType = "String", OrigName = "LocalAddress", CanWrite = false)
    open var localaddress: xojostring = invoke("")

    @XojoIntrospection(OrigType = "Integer", OrigName = "Port")
    open var port = invoke(0)

    /**
     * Runs the overridable constructor() method, so a subclass override takes part in
     * construction.
     */
    constructor() {
        this.constructor()
    }

    constructor(c: Char) {
    }

    open fun constructor() {
    }

    @XojoIntrospection(OrigName = "Close")
    @Throws(IOException::class)
    open fun close() {
    }

    @XojoIntrospection(OrigName = "Connect")
    open fun connect() {
    }

    @XojoIntrospection(OrigName = "Poll")
    open fun poll() {
    }

    @XojoIntrospection(OrigName = "Purge")
    open fun purge() {
    }
}
