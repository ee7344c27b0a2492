/*
 * Gradient brush made of start and end points and a list of stop pairs; constructors hand their
 * values to the member method named constructor, whose three-argument form assigns the properties,
 * while the no-argument form keeps the defaults.
 */
package com.privora.android

open class lineargradientbrush : graphicsbrush {

	@XojoIntrospection(OrigName = "EndPoint", OrigType = "Point")
	var endpoint: point? = point() /* XOJO PUBLIC PROPERTY */
	@XojoIntrospection(OrigName = "GradientStops()", OrigType = "Pair")
	var gradientstops: xojoarray<pair>? = xojoarray<pair>() /* XOJO PUBLIC PROPERTY */
	@XojoIntrospection(OrigName = "StartPoint", OrigType = "Point")
	var startpoint: point? = point() /* XOJO PUBLIC PROPERTY */

	// Instance Constructor
	@XojoIntrospection(OrigName = "Constructor")
	constructor(sp: point?, ep: point?, vararg stops: pair) {
		val newstops : xojoarray<pair> ///@T xojoarray
		newstops = xojoarray()
		// Copies the stops in argument order, so an empty vararg yields an empty array, not null.
		for (element in stops) { var next=element
			newstops.add(next)
		}

		constructor(sp, ep, newstops)
	}

	@XojoIntrospection(OrigName = "Constructor")
	constructor(sp: point?, ep: point?, stops: xojoarray<pair>?) {
		constructor(sp, ep, stops)
	}

	@XojoIntrospection(OrigName = "Constructor")
	constructor() {
		constructor()
	}

	constructor(c: Char) : this() {

	}

	// XOJO MEMBER METHOD
	open fun constructor() {
	}

	// XOJO MEMBER METHOD
	///@T xojoarray
	open fun constructor(sp: point?,
					ep: point?,
					stops: xojoarray<pair>?
	) {
		startpoint = sp
		endpoint = ep
		// Stores the given points and array as passed, so null replaces the defaults and later
		// changes to the caller's array show here.
		gradientstops = stops
	}
}
