package com.privora.android

import java.io.StringWriter
import javax.xml.namespace.NamespaceContext
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathFactory
import org.w3c.dom.Attr
import org.w3c.dom.CDATASection
import org.w3c.dom.Comment
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.w3c.dom.NodeList
import org.w3c.dom.ProcessingInstruction
import org.w3c.dom.Text

open class xmlnode() {
    // Core methods
    internal lateinit var node: Node

    constructor(node: Node) : this() {
        this.node = node
    }

    /**
     * This leaves node unset. Any member read before node is assigned throws
     * UninitializedPropertyAccessException.
     */
    constructor(c: Char) : this()

    /**
     * ChildCount, FirstChild, LastChild and Child(index) count only element children. Text,
     * whitespace, comments and CDATA are skipped, so <a> <b/>x<c/></a> has a child count of 2 and
     * Child(1) is <c/>. AppendChild, Insert and RemoveChild still work on all DOM children.
     */
    private fun elementchildren(): List<Node> {
        // Collects only the element children of this node
        val list = mutableListOf<Node>()
        val children = this.node.childNodes
        for (i in 0 until children.length) {
            if (children.item(i).nodeType == Node.ELEMENT_NODE) {
                list.add(children.item(i))
            }
        }
        return list
    }

    @XojoIntrospection(OrigName="Name", OrigType="String")
    open var name: xojostring
        get() { // Returns the name of the node
            return xojostring(this.node.nodeName ?: "")
        }
        set(value) { // Sets the name of the node
            // A Document has no owner document, so the node itself is used.
            val document = this.node as? Document ?: this.node.ownerDocument
            // renameNode keeps the current namespace URI and may return a different node object,
            // so the wrapped reference must be replaced with the result.
            this.node = document.renameNode(this.node, this.node.namespaceURI, value.toString())!!
        }

    @XojoIntrospection(OrigName="Parent", OrigType="XMLNode", CanWrite=false)
    open val parent: xmlnode?
        get() { // Returns the XMLNode's parent
            // Returns nil for a document root or a detached node.
            return xmlnode.wrap(this.node.parentNode ?: return null)
        }

    @XojoIntrospection(OrigName="ChildCount", OrigType="Integer", CanWrite=false)
    open val childcount: xojonumber
        get() { // Returns the number of child nodes
            return xojonumber(this.elementchildren().size, _integertype)
        }

    @XojoIntrospection(OrigName="FirstChild", OrigType="XMLNode", CanWrite=false)
    open val firstchild: xmlnode?
        get() { // Returns the first child node
            val children = this.elementchildren()
            return children.firstOrNull()?.let { wrap(it) }
        }

    @XojoIntrospection(OrigName="LastChild", OrigType="XMLNode", CanWrite=false)
    open val lastchild: xmlnode?
        get() { // Returns the last child node
            val children = this.elementchildren()
            return children.lastOrNull()?.let { wrap(it) }
        }

    @XojoIntrospection(OrigName="NextSibling", OrigType="XMLNode", CanWrite=false)
    open val nextsibling: xmlnode?
        get() { // Returns the next sibling element in the tree
            var sibling = this.node.nextSibling
            // Skips text, comment and other non-element nodes, so only element siblings are
            // returned.
            while (sibling != null && sibling.nodeType != Node.ELEMENT_NODE) { sibling = sibling.nextSibling }
            return sibling?.let { wrap(it) }
        }

    @XojoIntrospection(OrigName="PreviousSibling", OrigType="XMLNode", CanWrite=false)
    open val previoussibling: xmlnode?
        get() { // Returns the previous sibling element in the tree
            var sibling = this.node.previousSibling
            // Like NextSibling, this walks backwards past non-element nodes.
            while (sibling != null && sibling.nodeType != Node.ELEMENT_NODE) { sibling = sibling.previousSibling }
            return sibling?.let { wrap(it) }
        }

    @XojoIntrospection(OrigName="AppendChild", OrigType="XMLNode")
    open fun appendchild(newchild: xmlnode?): xmlnode? {
        // Add a new child node to this node
        val sibling = if (newchild!!.node.ownerDocument !== this.ownerDoc()) this.ownerDoc().importNode(newchild.node, true) else newchild.node
        // A child from another document is deep-imported first, so the returned node is the
        // imported copy and the caller's node stays in its own document. A child from the same
        // document is moved from its current parent instead.
        return wrap(this.node.appendChild(sibling)!!)
    }

    @XojoIntrospection(OrigName="Insert", OrigType="XMLNode")
    open fun insert(newchild: xmlnode?, beforechild: xmlnode?): xmlnode? {
        // Inserts the newChild as a new child
        // right before the existingChild node
        val sibling = if (newchild!!.node.ownerDocument !== this.ownerDoc()) this.ownerDoc().importNode(newchild.node, true) else newchild.node
        return wrap(this.node.insertBefore(sibling, beforechild!!.node)!!)
    }

    @XojoIntrospection(OrigName="ReplaceChild", OrigType="XMLNode")
    open fun replacechild(newchild: xmlnode?, oldchild: xmlnode?): xmlnode? {
        // Replaces an old child node with a new child node
        val sibling = if (newchild!!.node.ownerDocument !== this.ownerDoc()) this.ownerDoc().importNode(newchild.node, true) else newchild.node
        return wrap(this.node.replaceChild(sibling, oldchild!!.node)!!)
    }

    @XojoIntrospection(OrigName="RemoveChild")
    open fun removechild(oldchild: xmlnode?) {
        // Removes the specified old child
        this.node.removeChild(oldchild!!.node)
    }

    @XojoIntrospection(OrigName="Child", OrigType="XMLNode")
    open fun child(index: xojonumber): xmlnode? {
        // Returns a child at the specified index
        val index = index.toInt()
        val children = this.elementchildren()
        // Out-of-range indexes raise INDEX_SIZE_ERROR instead of returning nil.
        if (index < 0 || index >= children.size) {
            throw xmlexception("Child index out of bounds".invoke(), xmldomexception.INDEX_SIZE_ERROR)
        }
        return wrap(children[index])
    }

    @XojoIntrospection(OrigName="Clone", OrigType="XMLNode")
    open fun clone(deep: Boolean): xmlnode? {
        // Returns a copy of this node
        // Changes made to the copy won't be reflected in this node
        // The deep parameter allows for a shallow or deep copy
        return xmlnode.wrap(this.node.cloneNode(deep))
    }

    @XojoIntrospection(OrigName="Compare", OrigType="Integer")
    open fun compare(other: xmlnode?): xojonumber {
        // Returns an indicator of how two XML nodes compare in sort order
        val first = this.tostring; val second = other!!.tostring
        // Compares the serialized XML text of both nodes, not their position in the tree. Any
        // result is reduced to -1, 0 or 1.
        return first.compareTo(second).let { xojonumber(if (it < 0) -1 else if (it > 0) 1 else 0, _integertype) }
    }

    @XojoIntrospection(OrigName="GetAttribute", OrigType="String")
    open fun getattribute(name: xojostring): xojostring {
        // Returns the string value of an attribute of an element
        val node = this.node as? Element ?: return "".invoke()
        // DOM getAttribute returns an empty string for a missing attribute, so a missing attribute
        // and an empty one read the same. Non-elements also give an empty string.
        return xojostring(node.getAttribute(name.toString()) ?: "")
    }

    @XojoIntrospection(OrigName="GetAttribute", OrigType="String")
    open fun getattribute(uri: xojostring, name: xojostring): xojostring {
        // Returns the string value of an attribute of an element
        val node = this.node as? Element ?: return "".invoke()
        return xojostring(node.getAttributeNS(uri.toString(), name.toString()) ?: "")
    }

    @XojoIntrospection(OrigName="GetAttributeNode", OrigType="XMLAttribute")
    open fun getattributenode(name: xojostring) : xmlattribute? {
        // Returns a namespace-unaware attribute
        val node = (this.node as? Element ?: return null).getAttributeNode(name.toString()) ?: return null
        return xmlattribute(node)
    }

    @XojoIntrospection(OrigName="GetAttributeNode", OrigType="XMLAttribute")
    open fun getattributenode(uri: xojostring, name: xojostring) : xmlattribute? {
        // Returns an namespace-aware attribute
        val node = (this.node as? Element ?: return null).getAttributeNodeNS(uri.toString(), name.toString()) ?: return null
        return xmlattribute(node)
    }

    @XojoIntrospection(OrigName="GetAttributeNode", OrigType="XMLAttribute")
    open fun getattributenode(index: xojonumber) : xmlattribute? {
        // Returns an attribute node by its index position
        val attributes = this.node.attributes ?: return null
        // Returns nil when the index is out of range or the node has no attribute map.
        val attribute = attributes.item(index.toInt()) as? Attr ?: return null
        return xmlattribute(attribute)
    }

    @XojoIntrospection(OrigName="RemoveAttribute")
    open fun removeattribute(name: xojostring) {
        // Removes the specified namespace-unaware attribute from the element
        this.node.let { if (it is Element) it.removeAttribute(name.toString()) }
    }

    @XojoIntrospection(OrigName="RemoveAttributeNode", OrigType="XMLAttribute")
    open fun removeattributenode(attributenode: xmlattribute?) : xmlattribute? {
        // Removes the specified attribute from the node if possible
        val element = this.node as? Element ?: return attributenode
        val removed = element.removeAttributeNode(attributenode!!.node as Attr)
        return xmlattribute(removed!!)
    }

    @XojoIntrospection(OrigName="SetAttribute")
    open fun setattribute(name: xojostring, value: xojostring) {
        // Sets the string value of an element attribute
        this.node.let { if (it is Element) it.setAttribute(name.toString(), value.toString()) }
    }

    @XojoIntrospection(OrigName="SetAttribute")
    open fun setattribute(uri: xojostring, name: xojostring, value: xojostring) {
        // Sets the string value of an element attribute
        this.node.let { if (it is Element) it.setAttributeNS(uri.toString(), name.toString(), value.toString()) }
    }

    @XojoIntrospection(OrigName="SetAttribute", OrigType="XMLAttribute")
    open fun setattributenode(attributenode: xmlattribute?) : xmlattribute? {
        // Sets a new attribute node
        val element = this.node as? Element ?: return null
        val attribute = if (attributenode!!.node.ownerDocument !== this.ownerDoc()) {
            // Attributes from another document must be imported before they can be attached here.
            this.ownerDoc().importNode(attributenode.node, true) as Attr
        } else {
            attributenode.node as Attr
        }
        // Returns the attribute that was replaced, or nil when no attribute of that name existed
        // before.
        return element.setAttributeNode(attribute)?.let { xmlattribute(it) }
    }

    @XojoIntrospection(OrigName="XQL", OrigType="XMLNodeList")
    open fun xql(query: xojostring): xmlnodelist? {
        // Evaluates the given XQL queries
        val xpath = XPathFactory.newInstance().newXPath()
        // The result is requested as a node set, so a query yielding a string, number or boolean
        // fails during evaluation.
        val nodes = xpath.evaluate(query.toString(), this.node, XPathConstants.NODESET) as NodeList
        return xmlnodelist(nodes)
    }

    @XojoIntrospection(OrigName="XQL", OrigType="XMLNodeList")
    open fun xql(query: xojostring, map: Array<xojostring>): xmlnodelist? {
        // Evaluates the given XQL queries
        val xpath = XPathFactory.newInstance().newXPath()
        val namespaces = object : NamespaceContext {
            val mappings = mutableMapOf<String, String>()
            // The map is read as prefix, URI pairs. With 5 entries, i takes 0 and 2, giving pairs
            // (0,1) and (2,3), and the unpaired last entry is ignored. An empty array adds no
            // mappings.
            init { for (i in 0..<map.size - 1 step 2) { mappings[map[i].toString()] = map[i + 1].toString() }}
            // An unmapped prefix resolves to the empty string, which is the no-namespace URI.
            override fun getNamespaceURI(prefix: String) : String = this.mappings[prefix] ?: ""
            override fun getPrefix(namespaceURI: String) : String? = this.mappings.filter { it.value == namespaceURI }.keys.firstOrNull()
            override fun getPrefixes(namespaceURI: String) : Iterator<String> =
                this.mappings.filter { it.value == namespaceURI }.keys.iterator()
        }
        xpath.namespaceContext = namespaces
        val nodes = xpath.evaluate(query.toString(), this.node, XPathConstants.NODESET) as NodeList
        return xmlnodelist(nodes)
    }

    /**
     * A Document's own ownerDocument is null, hence the check for Document first.
     */
    internal fun ownerDoc(): Document {
        // The document itself, or the document that owns this node
        return this.node as? Document ?: this.node.ownerDocument
    }

    // Helpers
    companion object {
        internal fun wrap(node: Node) : xmlnode {
            // CDATASection is a subtype of Text, so it must be tested before Text or CDATA nodes
            // would be wrapped as xmltextnode. Nodes of any unlisted kind fall back to a plain
            // xmlnode.
            return when (node) {
                is Document -> xmldocument(node)
                is Element -> xmlelement(node)
                is Attr -> xmlattribute(node)
                is CDATASection -> xmlcdatasection(node)
                is Comment -> xmlcomment(node)
                is ProcessingInstruction -> xmlprocessinginstruction(node)
                is Text -> xmltextnode(node)
                else -> xmlnode(node)
            }
        }

        operator fun invoke(tocast: Any?) : xmlnode {
            if (tocast == null) throw nilobjectexception()
            try {
                // A nil value maps to nilobjectexception and a value of any other type maps to
                // illegalcastexception, so callers see only these two errors.
                return when (tocast) {
                    is xojovariant -> tocast.variantvalue as xmlnode
                    is xmlnode -> tocast
                    else -> throw illegalcastexception()
                }
            } catch (e: NullPointerException) {
                throw nilobjectexception()
            } catch (e: ClassCastException) {
                throw illegalcastexception()
            }
        }

        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }
    }

    // Accessors
    @XojoIntrospection(OrigName="Type", OrigType="Integer", CanWrite=false)
    open val type: xojonumber
        get() { // The type of node
            // DOM node type constants are mapped one to one. Any unknown code becomes OTHER_NODE.
            return when (this.node.nodeType) {
                Node.ELEMENT_NODE -> xmlnodetype.ELEMENT_NODE
                Node.ATTRIBUTE_NODE -> xmlnodetype.ATTRIBUTE_NODE
                Node.TEXT_NODE -> xmlnodetype.TEXT_NODE
                Node.CDATA_SECTION_NODE -> xmlnodetype.CDATA_SECTION_NODE
                Node.ENTITY_REFERENCE_NODE -> xmlnodetype.ENTITY_REFERENCE_NODE
                Node.ENTITY_NODE -> xmlnodetype.ENTITY_NODE
                Node.PROCESSING_INSTRUCTION_NODE -> xmlnodetype.PROCESSING_INSTRUCTION_NODE
                Node.COMMENT_NODE -> xmlnodetype.COMMENT_NODE
                Node.DOCUMENT_NODE -> xmlnodetype.DOCUMENT_NODE
                Node.DOCUMENT_TYPE_NODE -> xmlnodetype.DOCUMENT_TYPE_NODE
                Node.DOCUMENT_FRAGMENT_NODE -> xmlnodetype.DOCUMENT_FRAGMENT_NODE
                Node.NOTATION_NODE -> xmlnodetype.NOTATION_NODE
                else -> xmlnodetype.OTHER_NODE
            }
        }

    @XojoIntrospection(OrigName="Value", OrigType="String")
    open var value: xojostring
        get() { // Returns the node's value
            // Elements and documents have a null nodeValue, which is returned as an empty string.
            return xojostring(this.node.nodeValue ?: "")
        }
        set(v) { // Sets the node's value
            // DOM ignores this on nodes whose value is defined as null, such as elements and
            // documents.
            this.node.nodeValue = v.toString()
        }

    @XojoIntrospection(OrigName="AttributeCount", OrigType="Integer", CanWrite=false)
    open val attributecount: xojonumber
        get() { // Returns the number of attributes
            // Non-element nodes have no attribute map and count as 0.
            return xojonumber(this.node.attributes?.length ?: 0, _integertype)
        }

    @XojoIntrospection(OrigName="Prefix", OrigType="String", CanWrite=false)
    open val prefix: xojostring
        get() { // Returns the prefix/namespace portion of the node
            return xojostring(this.node.prefix ?: "")
        }

    @XojoIntrospection(OrigName="OwnerDocument", OrigType="XMLDocument", CanWrite=false)
    open val ownerdocument: xmldocument?
        get() { // The XML document object that owns this node
            // A Document returns itself, and a node with no owner gives nil.
            val document = this.node as? Document ?: this.node.ownerDocument ?: return null
            return xmldocument(document)
        }

    @XojoIntrospection(OrigName="LocalName", OrigType="String", CanWrite=false)
    open val localname: xojostring
        get() { // Returns the localName of the node
            return xojostring(this.node.localName ?: "")
        }

    @XojoIntrospection(OrigName="NamespaceURI", OrigType="String", CanWrite=false)
    open val namespaceuri: xojostring
        get() { // Returns the namespace URI of the node
            return xojostring(this.node.namespaceURI ?: "")
        }

    @XojoIntrospection(OrigName="ToString", OrigType="String", CanWrite=false)
    open val tostring: xojostring
        get() { // ToString
            // Returns XML and XMLText nodes, including all attributes and children
            try {
                val transformer = TransformerFactory.newInstance().newTransformer()
                // The XML declaration is left out, so the result is only the node's markup.
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes")
                val writer = StringWriter()
                transformer.transform(DOMSource(this.node), StreamResult(writer))
                return writer.toString().invoke()
            } catch (e: Exception) {}
            // Any failure in the transform is reported through LastError and an empty string
            // rather than an exception.
            this.lasterror = xmldomexception.NOT_OK
            return "".invoke()
        }
    
    @XojoIntrospection(OrigName="LastError", OrigType="Integer", CanWrite=false)
    open var lasterror: xojonumber = 0.invoke()
        internal set // Returns errors defined in the DOMException class
}
