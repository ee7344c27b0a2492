/*
 * Defines the annotation base type and the enumerations its subclasses use to describe border
 * styles, border effects, line endings and markup kinds. Each enumeration pairs a constant with a
 * numeric value and can look a constant up from that value. The border style and line ending
 * enumerations also return the name each choice takes in a PDF annotation dictionary. A shared
 * base font name and a cast helper, which unwraps xojovariant values, are also declared here.
 */
package com.privora.android

public open class pdfannotation() : pdfobject() {
    /**
     * Font name placed in the default appearance strings that subclasses write; pdfcallout puts it
     * after a slash and before the font size and the Tf operator.
     */
    protected val kBaseFont: String = "Helvetica"

    /**
     * The character argument is ignored; this constructor only delegates to the no-argument one.
     */
    public constructor(c: Char) : this()

    /**
     * Chooses between a plain border and a cloud-like scalloped one; pdfcallout writes an effect
     * dictionary only for cloudy.
     */
    public enum class bordereffecttypes(public val value: xojonumber) : _EnumInteger {
        noeffect(com.privora.android.invoke(0)),
        cloudy(com.privora.android.invoke(1));

        public override fun IntegerValue(): xojonumber {
            return this.value
        }

        public companion object {
            /**
             * Reverse lookup from a numeric value to its constant, using the value's equality;
             * first throws NoSuchElementException when no constant matches, and the same pattern
             * repeats in each enumeration below.
             */
            operator fun invoke(value: xojonumber): bordereffecttypes = values().first { it.value == value }
        }
    }

    public enum class borderstyles(public val value: xojonumber) : _EnumInteger {
        beveled(com.privora.android.invoke(0)),
        dashed(com.privora.android.invoke(1)),
        inset(com.privora.android.invoke(2)),
        solid(com.privora.android.invoke(3)),
        underline(com.privora.android.invoke(4));

        public override fun IntegerValue(): xojonumber {
            return this.value
        }

        public companion object {
            operator fun invoke(value: xojonumber): borderstyles = values().first { it.value == value }
        }

        /**
         * Returns the one-letter name PDF uses for a border style in the border dictionary's /S
         * entry, so solid gives S; the when covers every constant, so no else branch is needed.
         */
        internal fun write(): String {
            when (this) {
                beveled -> {
                    return "B"
                }
                dashed -> {
                    return "D"
                }
                inset -> {
                    return "I"
                }
                solid -> {
                    return "S"
                }
                underline -> {
                    return "U"
                }
            }
        }
    }

    public enum class lineendingstyles(public val value: xojonumber) : _EnumInteger {
        butt(com.privora.android.invoke(0)),
        circle(com.privora.android.invoke(1)),
        closedarrow(com.privora.android.invoke(2)),
        diamond(com.privora.android.invoke(3)),
        none(com.privora.android.invoke(4)),
        openarrow(com.privora.android.invoke(5)),
        reverseclosedarrow(com.privora.android.invoke(6)),
        reverseopenarrow(com.privora.android.invoke(7)),
        slash(com.privora.android.invoke(8)),
        square(com.privora.android.invoke(9));

        public override fun IntegerValue(): xojonumber {
            return this.value
        }

        public companion object {
            operator fun invoke(value: xojonumber): lineendingstyles = values().first { it.value == value }
        }

        /**
         * Returns the PDF line ending name; the two reverse arrows use the shortened RClosedArrow
         * and ROpenArrow forms, and none is written as the literal None rather than leaving the
         * entry out.
         */
        internal fun write(): String {
            when (this) {
                butt -> {
                    return "Butt"
                }
                circle -> {
                    return "Circle"
                }
                closedarrow -> {
                    return "ClosedArrow"
                }
                diamond -> {
                    return "Diamond"
                }
                none -> {
                    return "None"
                }
                openarrow -> {
                    return "OpenArrow"
                }
                reverseclosedarrow -> {
                    return "RClosedArrow"
                }
                reverseopenarrow -> {
                    return "ROpenArrow"
                }
                slash -> {
                    return "Slash"
                }
                square -> {
                    return "Square"
                }
            }
        }
    }

    public enum class markuptypes(public val value: xojonumber) : _EnumInteger {
        highlight(com.privora.android.invoke(0)),
        squiggly(com.privora.android.invoke(1)),
        strikeout(com.privora.android.invoke(2)),
        underline(com.privora.android.invoke(3));

        public override fun IntegerValue(): xojonumber {
            return this.value
        }

        public companion object {
            operator fun invoke(value: xojonumber): markuptypes = values().first { it.value == value }
        }
    }

    public companion object {
        @JvmStatic
        public fun _DebugInit() {
            val keep = 42
        }

        /**
         * Casts any value to pdfannotation: null raises nilobjectexception, a xojovariant is
         * unwrapped and its variantvalue is cast, an annotation is returned unchanged, and
         * anything else raises illegalcastexception.
         */
        public operator fun invoke(tocast: Any?): pdfannotation {
            if (tocast == null) throw nilobjectexception()
            try {
                return if (tocast is xojovariant) tocast.variantvalue as pdfannotation else if (tocast is pdfannotation) tocast else throw illegalcastexception()
            } catch (e: NullPointerException) {
                throw nilobjectexception()
            } catch (e: ClassCastException) {
                throw illegalcastexception()
            }

        }
    }
}
