/*
 * An empty type that can be created with no arguments or a char.
 */
package com.privora.android

public open class graphicsbrush(
) {

    public constructor(c: Char) : this()

}
