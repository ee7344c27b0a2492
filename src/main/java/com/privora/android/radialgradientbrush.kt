/*
 * Holds the settings of a radial gradient: start and end points, a radius for each, and an array
 * of pair stops. Every public constructor hands its arguments to an overridable constructor member
 * function, which assigns the fields, so a subclass can change setup by overriding it.
 */
package com.privora.android

open class radialgradientbrush : graphicsbrush {

    @XojoIntrospection(OrigName = "StartPoint", OrigType = "Point")
    var startpoint :point? = point()

    @XojoIntrospection(OrigName = "EndPoint", OrigType = "Point")
    var endpoint :point? = point()

    @XojoIntrospection(OrigName = "StartRadius", OrigType = "Double")
    open var startradius :xojonumber = invoke(0.0)

    @XojoIntrospection(OrigName = "EndRadius", OrigType = "Double")
    open var endradius :xojonumber = invoke(0.0)

    @XojoIntrospection(OrigName = "GradientStops()", OrigType = "Pair")
    var gradientstops :xojoarray<pair>? = xojoarray()

    /**
     * The Char is never read; this only runs the no-argument constructor, leaving every field at
     * its default.
     */
    constructor(c :Char) : this()

    @XojoIntrospection(OrigName = "Constructor")
    constructor () : super() {
        // Inside a constructor body this call resolves to the open member function, not back to a
        // constructor, so an override runs here.
        constructor()
    }

    open fun constructor() {}

    @XojoIntrospection(OrigName = "Constructor")
    constructor(sp :point?, ep :point?, sr: xojonumber, er: xojonumber, stops :xojoarray<pair>?) : super() {
        constructor(sp, ep, sr, er, stops)
    }

    @XojoIntrospection(OrigName = "Constructor")
    constructor(sp :point?, ep :point?, sr: xojonumber, er: xojonumber, vararg stops :pair) : super() {
        // The vararg stops are copied in order into a new xojoarray, so the five-argument hook
        // always gets an array, empty if no stops were passed.
        var newstops :xojoarray<pair> = xojoarray()
        stops.forEach {
            newstops.add(it)
        }
        constructor(sp, ep, sr, er, newstops)
    }

    /**
     * Stores each argument as given, with no checks; the points and the stops may be null, and the
     * stops array is kept as the same reference the caller holds.
     */
    open fun constructor(sp :point?, ep :point?, sr :xojonumber, er :xojonumber, stops :xojoarray<pair>?) {
        startpoint = sp
        endpoint = ep
        startradius = sr
        endradius = er
        gradientstops = stops
    }
}
