/*
 * Parses a DTD element content-model string into a tree of xmlcontentmodel nodes, each holding a
 * type, a quantifier and child models. The String constructor calls parseModel, which classifies
 * the trimmed text. For parenthesised groups, parseMixedOrChoice strips a trailing quantifier and
 * the outer parentheses, splits the inside at depth-zero separators with splitTopLevel, and passes
 * each part back into parseModel on a new child. The no-argument and Char constructors parse
 * nothing and leave an EMPTY model with no children.
 */
package com.privora.android

open class xmlcontentmodel {
    companion object {
        operator fun invoke(tocast: Any?): xmlcontentmodel {
            if (tocast == null) throw nilobjectexception()
            try {
                return if (tocast is xojovariant) tocast.variantvalue as xmlcontentmodel else tocast as xmlcontentmodel
            } catch (e: NullPointerException) {
                throw nilobjectexception()
            } catch (e: java.lang.ClassCastException) {
                throw illegalcastexception()
            }
        }

        @JvmStatic fun _DebugInit() {
            val keep = 42
        }
        
        // Content model types
        val XML_CTYPE_EMPTY: xojonumber = com.privora.android.invoke(1)
        val XML_CTYPE_ANY: xojonumber = com.privora.android.invoke(2)
        val XML_CTYPE_MIXED: xojonumber = com.privora.android.invoke(3)
        val XML_CTYPE_NAME: xojonumber = com.privora.android.invoke(4)
        val XML_CTYPE_CHOICE: xojonumber = com.privora.android.invoke(5)
        val XML_CTYPE_SEQ: xojonumber = com.privora.android.invoke(6)
        
        // Quantifiers
        val XML_CQUANT_NONE: xojonumber = com.privora.android.invoke(0)
        val XML_CQUANT_OPT: xojonumber = com.privora.android.invoke(1)
        val XML_CQUANT_REP: xojonumber = com.privora.android.invoke(2)
        val XML_CQUANT_PLUS: xojonumber = com.privora.android.invoke(3)
    }

    @XojoIntrospection("Name", "String") open var name: xojostring = com.privora.android.invoke("")

    @XojoIntrospection("NumChildren", "Integer") open var numchildren: xojonumber = com.privora.android.invoke(0)

    @XojoIntrospection("Quant", "Integer") open var quant: xojonumber = XML_CQUANT_NONE

    @XojoIntrospection("Type", "Integer") open var type: xojonumber = XML_CTYPE_EMPTY

    /**
     * Only parseMixedOrChoice fills this list, so NAME, EMPTY and ANY nodes stay childless;
     * numchildren is set from its size after each group is parsed.
     */
    private var children: MutableList<xmlcontentmodel> = mutableListOf()

    @XojoIntrospection(OrigName = "Constructor")
    constructor() {
    }

    constructor(c: Char) : this() {
    }

    constructor(model: String) {
        // Parse the content model string
        // Format examples:
        // "(#PCDATA)" - mixed content
        // "EMPTY" - empty element
        // "ANY" - any content
        // "(child1,child2)" - sequence
        // "(child1|child2)" - choice
        // "child1" - single element
        // "child1?" - optional
        // "child1*" - zero or more
        // "child1+" - one or more
        parseModel(model)
    }

    @XojoIntrospection("Child", "XMLContentModel")
    open fun child(index: xojonumber): xmlcontentmodel? {
        // An index outside 0 until numchildren throws IndexOutOfBoundsException from the list
        // rather than returning null.
        return children[index.toInt()]
    }

    private fun parseModel(model: String) {
        val trimmed = model.trim()

        when {
            trimmed == "EMPTY" -> {
                type = XML_CTYPE_EMPTY
                quant = XML_CQUANT_NONE
            }
            trimmed == "ANY" -> {
                type = XML_CTYPE_ANY
                quant = XML_CQUANT_NONE
            }
            // This check comes before the "|" branch because mixed content such as "(#PCDATA|a)*"
            // also contains "|". A group with neither separator, like "(a)", is a sequence of
            // one.
            trimmed.startsWith("(") && trimmed.contains("#PCDATA") -> {
                type = XML_CTYPE_MIXED
                parseMixedOrChoice(trimmed)
            }
            // A choice needs a bar and no comma in the outermost group: "(a|(b,c))" is a choice,
            // while "(a,b|c)" has a top-level comma and falls through to the sequence branch.
            trimmed.startsWith("(") && trimmed.contains("|") && !hasTopLevelComma(trimmed) -> {
                type = XML_CTYPE_CHOICE
                parseMixedOrChoice(trimmed)
            }
            trimmed.startsWith("(") -> {
                type = XML_CTYPE_SEQ
                parseMixedOrChoice(trimmed)
            }
            else -> {
                // Single element with possible quantifier
                type = XML_CTYPE_NAME
                // For "child1?" this gives name "child1" and quant XML_CQUANT_OPT (1).
                val (name, q) = extractQuant(trimmed)
                this.name = com.privora.android.invoke(name)
                this.quant = com.privora.android.invoke(q)
            }
        }
    }

    /**
     * Worked example: "(#PCDATA|em)*" yields quant REP (2), inner text "#PCDATA|em", and parts
     * "#PCDATA" and "em". The #PCDATA part is dropped, so the mixed node ends with one NAME child
     * "em" and numchildren 1.
     */
    private fun parseMixedOrChoice(model: String) {
        // Find quantifier at the end
        val (content, q) = extractQuant(model)
        quant = com.privora.android.invoke(q)

        // Remove outer parentheses
        val innerContent = if (content.startsWith("(") && content.endsWith(")")) {
            content.substring(1, content.length - 1)
        } else {
            content
        }

        // Split by | or , (careful with nested parens)
        val parts = splitTopLevel(innerContent)

        for (part in parts) {
            val trimmedPart = part.trim()
            if (trimmedPart != "#PCDATA") {
                val child = xmlcontentmodel()
                child.parseModel(trimmedPart)
                children.add(child)
            }
        }

        numchildren = com.privora.android.invoke(children.size)
    }

    private fun hasTopLevelComma(s: String): Boolean {
        // Depth 1 is the outermost group because the string still carries its own parentheses;
        // commas nested deeper are ignored.
        var depth = 0
        for (ch in s) {
            when (ch) {
                '(' -> depth++
                ')' -> depth--
                ',' -> if (depth == 1) return true
            }
        }
        return false
    }

    /**
     * Splits at '|' and ',' alike, but only at depth 0, keeping nested groups whole along with any
     * spaces, which callers trim. For "a,(b|c)?" this gives "a" and "(b|c)?".
     */
    private fun splitTopLevel(s: String): List<String> {
        val result = mutableListOf<String>()
        var depth = 0
        val current = StringBuilder()

        for (ch in s) {
            when (ch) {
                '(' -> { depth++; current.append(ch) }
                ')' -> { depth--; current.append(ch) }
                '|', ',' -> {
                    if (depth == 0) {
                        result.add(current.toString())
                        current.clear()
                    } else {
                        current.append(ch)
                    }
                }
                else -> current.append(ch)
            }
        }

        // A trailing separator leaves the builder empty, so no final empty part is added.
        if (current.isNotEmpty()) {
            result.add(current.toString())
        }

        return result
    }

    /**
     * Looks only at the last character, so one quantifier is removed and returned as its Int code;
     * text without one gets XML_CQUANT_NONE (0).
     */
    private fun extractQuant(s: String): Pair<String, Int> {
        return when {
            s.endsWith("*") -> Pair(s.dropLast(1), XML_CQUANT_REP.toInt())
            s.endsWith("+") -> Pair(s.dropLast(1), XML_CQUANT_PLUS.toInt())
            s.endsWith("?") -> Pair(s.dropLast(1), XML_CQUANT_OPT.toInt())
            else -> Pair(s, XML_CQUANT_NONE.toInt())
        }
    }
}
