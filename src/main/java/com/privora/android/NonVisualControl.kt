package com.privora.android

/**
 * A control with no view of its own. Its screen or container keeps it in _ClosingEvents and calls
 * _CallClosingEvent when it closes.
 */
interface NonVisualControl {
    fun _CallClosingEvent()
}
