/*
 * Named node-type codes that match the DOM Node type numbers 1 through 12, with OTHER_NODE set to
 * 0.
 */
package com.privora.android

object xmlnodetype {
    val ELEMENT_NODE = invoke(1)
    val ATTRIBUTE_NODE = invoke(2)
    val TEXT_NODE = invoke(3)
    val CDATA_SECTION_NODE = invoke(4)
    val ENTITY_REFERENCE_NODE = invoke(5)
    val ENTITY_NODE = invoke(6)
    val PROCESSING_INSTRUCTION_NODE = invoke(7)
    val COMMENT_NODE = invoke(8)
    val DOCUMENT_NODE = invoke(9)
    val DOCUMENT_TYPE_NODE = invoke(10)
    val DOCUMENT_FRAGMENT_NODE = invoke(11)
    val NOTATION_NODE = invoke(12)
    
    /**
     * 0 falls outside the DOM numbering.
     */
    val OTHER_NODE = invoke(0)

}
