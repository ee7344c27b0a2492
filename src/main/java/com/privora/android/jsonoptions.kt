package com.privora.android

open class jsonoptions {
	@XojoIntrospection(OrigName = "Compact", OrigType = "Boolean")
	open var compact = true /* XOJO PUBLIC PROPERTY */
	/**
	 * DecimalPlaces starts at minus one, which is 1 negated. IndentSpacing starts at 4.
	 */
	@XojoIntrospection(OrigName = "DecimalPlaces", OrigType = "Integer")
	open var decimalplaces = invoke(1).unaryMinus() /* XOJO PUBLIC PROPERTY */
	@XojoIntrospection(OrigName = "IndentSpacing", OrigType = "Integer")
	open var indentspacing = invoke(4) /* XOJO PUBLIC PROPERTY */

	// Instance Constructor
	constructor() {
	}

	constructor(c: Char) : this() {

	}
}
