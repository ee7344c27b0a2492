/*
 * Declares the text-control contract on top of mobileuicontrol: text, font, alignment, color,
 * selection and length-limit properties, plus a text-changed hook. It also defines two enums whose
 * integer values convert to and from entries.
 */
package com.privora.android

import com.google.android.material.textfield.TextInputLayout

interface mobiletextcontrol : mobileuicontrol {
    enum class alignments(val value: xojonumber) : _EnumInteger {
        left(xojonumber(8388611, _integertype)),
        center(xojonumber(1, _integertype)),
        right(xojonumber(8388613, _integertype)),
        justified(xojonumber(7, _integertype)),
        natural(xojonumber(0, _integertype));

        override fun IntegerValue(): xojonumber {
            return value
        }

        companion object {
            /**
             * Takes the first entry whose value equals the argument and throws
             * NoSuchElementException when none matches.
             */
            operator fun invoke(value: xojonumber): alignments = entries.first { it.value == value }
        }
    }

    enum class autocapitalizationtypes(val value: xojonumber) : _EnumInteger {
        none(0.invoke()),
        words(1.invoke()),
        sentences(2.invoke()),
        allcharacters(3.invoke());

        override fun IntegerValue(): xojonumber {
            return value
        }

        companion object {
            /**
             * Same lookup rule as alignments: an unknown number throws NoSuchElementException.
             */
            operator fun invoke(value: xojonumber): autocapitalizationtypes = entries.first { it.value == value }
        }
    }

    @XojoIntrospection(OrigName = "Text", OrigType = "String")
    var text: xojostring

    @XojoIntrospection(OrigName = "TextFont", OrigType = "Font")
    var textfont: font?

    @XojoIntrospection(OrigName = "Alignment", OrigType = "Alignments")
    var alignment: alignments?

    @XojoIntrospection(OrigName = "SelectedText", OrigType = "String", CanWrite = false)
    val selectedtext: xojostring

    /**
     * Marked not writable for introspection but declared var, so implementers must still provide a
     * setter.
     */
    @XojoIntrospection(OrigName = "MaximumCharactersAllowed", OrigType = "Integer", CanWrite = false)
    var maximumcharactersallowed: xojonumber

    var _parentLayout: TextInputLayout?

    @XojoIntrospection(OrigName = "TextColor", OrigType = "ColorGroup")
    @Suppress("INAPPLICABLE_JVM_NAME")
    @set:JvmName("SetTextColor_")
    var textcolor: colorgroup?

    fun hook_textchanged(textchanged: ((mobiletextcontrol) -> Unit)?)
}
