package com.privora.android

/**
 * Calling the value like a function returns the value itself, so x() and x mean the same.
 */
operator fun point.invoke(): point{
    return this
}
