/*
 * Wraps a java.util.Locale and answers number-formatting questions about it: identifier, currency
 * symbol, decimal separator and grouping separator. Instances come from a java Locale, from an
 * identifier string split into language and country, from the default or root locale through the
 * companion, or by casting a variant. Every getter reads the private loc field, so loc must be set
 * before any of them runs. The currency and grouping getters start from the platform's formatting
 * data and then override the result for certain language and country pairs.
 */
package com.privora.android

import android.icu.text.NumberFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class locale {

    companion object {

        // Casts a variant or a locale object to a locale.
        operator fun invoke(tocast : Any?) : locale {
            if (tocast == null)
                throw nilobjectexception()

            val ret : locale
            try {
                // A variant is unwrapped through its variantvalue; a null inside it fails the cast
                // with a NullPointerException and a wrong type with a ClassCastException, and the
                // catches below turn both into this library's exceptions.
                ret = when (tocast) {
                    is xojovariant -> {
                        tocast.variantvalue as locale
                    }
                    is locale -> {
                        tocast
                    }
                    else -> {
                        throw illegalcastexception()
                    }
                }
            } catch (e: NullPointerException) {
                throw nilobjectexception()
            } catch (e: ClassCastException) {
                throw illegalcastexception()
            }
            return ret
        }

        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        @XojoIntrospection(OrigName = "Current", OrigType = "Locale")
        fun current(): locale {
            // Reads the JVM default at call time, so each call reflects the default as it is then.
            return locale(Locale.getDefault())
        }

        @XojoIntrospection(OrigName = "Raw", OrigType = "Locale")
        fun raw(): locale {
            return locale(Locale.ROOT)
        }

    }

    constructor(c: Char) {}

    constructor() {
        // This calls the empty member function named constructor, not another constructor, so loc
        // stays unset.
        constructor()
    }

    @XojoIntrospection(OrigName = "Constructor")
    constructor(localeIdentifier: xojostring) : this() {
        // Runs after this() and does the parsing, setting both loc and the stored identifier.
        constructor(localeIdentifier)
    }

    constructor(loc: Locale) : this() {
        this.loc = loc
    }

    fun GetLocale() : Locale {
        return loc
    }

    /**
     * Set only by the Locale constructor or by constructor(localeIdentifier); because it is
     * lateinit, reading it before either has run throws.
     */
    private lateinit var loc: Locale

    private var _identifier: xojostring = "".invoke()

    fun constructor() {}

    fun constructor(localeIdentifier: xojostring) {
        // split to language & country, accepting either "-" or "_" as separator
        var langInfo = localeIdentifier.toString().split("-")
        // "en-US" splits on "-" into two parts; "en_US" gives one part here and two on "_"; "en"
        // or "zh-Hant-TW" gives no pair either way and is rejected.
        if (langInfo.size != 2) {
            langInfo = localeIdentifier.toString().split("_")

            if (langInfo.size != 2) {
                throw invalidargumentexception("both language and country are required, such as en-US")
            }
        }

        // create the locale with the two split parts
        loc = Locale(langInfo[0], langInfo[1])
        // The identifier is kept exactly as given, so "en-US" keeps its hyphen, while an instance
        // built from a Locale reports language_country through the getter below.
        _identifier = localeIdentifier
    }

    fun current(): locale {
        return Companion.current()
    }

    fun raw(): locale {
        return Companion.raw()
    }

    @XojoIntrospection(OrigName = "Handle", OrigType = "Ptr", CanWrite = false)
    val handle: Any?
        get() = loc

    @XojoIntrospection(OrigName = "Identifier", OrigType = "String", CanWrite = false)
    val identifier: xojostring
        get() {
            // Without a stored identifier, build one as language_country.
            return if (_identifier != "".invoke()) {
                _identifier
            } else {
                // For Locale("en", "US") this yields en_US.
                xojostring(loc.language + "_" + loc.country)
            }
        }

    @XojoIntrospection(OrigName = "CurrencySymbol", OrigType = "String", CanWrite = false)
    val currencysymbol: xojostring
        get() {
            try {
                val dec = DecimalFormatSymbols.getInstance(loc).decimalSeparator
                val currencyFormatter = NumberFormat.getCurrencyInstance(loc)
                // The symbol is taken from a formatted zero: for en_US, "$0.00" loses its zeros to
                // give "$.", then loses the decimal separator to give "$".
                var currencySymbol = currencyFormatter.format(0L)
                currencySymbol = currencySymbol.replace("0", "")
                currencySymbol = currencySymbol.replace(dec.toString(), "")
                currencySymbol = currencySymbol.trim()

                // Devanagari digit zero
                currencySymbol = currencySymbol.filter { it != '०' }

                // Arabic output carries marks, Arabic-Indic zeros and a non-breaking space around
                // the symbol; these are stripped and a single trailing right-to-left mark is
                // appended.
                if (loc.language == "ar") {
                    // symbol has added characters
                    currencySymbol = currencySymbol.filter { it != '\u200F' }   // RTL Mark
                    currencySymbol = currencySymbol.filter { it != '\u0660' } // Arabic-Indic Digits
                    currencySymbol = currencySymbol.filter { it != '\u00A0' } // Non-breaking space
                    currencySymbol += '\u200F'  // RTL Mark
                }

                // some symbols are replaced with a different text
                currencySymbol = when (currencySymbol) {
                    "kn" -> "€"
                    "￥" -> "¥"
                    "ISK" -> "kr."
                    "MVR" -> "ރ."
                    "SYP" -> "ل.س.\u200F"
                    "грн" -> "₴"
                    else -> currencySymbol
                }

                // These pair checks run after the mapping table, so each one replaces whatever the
                // formatter and table produced.
                if (loc.language == "tn") {
                    if (loc.country == "ZA") {
                        currencySymbol = "R"
                    }
                }

                if (loc.language == "ar") {
                    if (loc.country == "AE") {
                        currencySymbol = "د.إ.\u200F"
                    }
                }

                if (loc.language == "es") {
                    if (loc.country == "PA") {
                        currencySymbol = "B/."
                    }
                }

                if (loc.language == "es") {
                    if (loc.country == "VE") {
                        currencySymbol = "Bs.D"
                    }
                }

                if (loc.language == "fa") {
                    if (loc.country == "IR") {
                        currencySymbol = "ریال"
                    }
                }

                if (loc.language == "fr") {
                    if (loc.country == "CH") {
                        currencySymbol = "CHF" // Swiss franc
                    }
                }

                // This test looks only at the country, so every language with country IL gets ₪.
                if (loc.country == "IL") {
                    currencySymbol = "₪"
                }

                if (loc.language == "ps") {
                    if (loc.country == "AR") {
                        currencySymbol = "$"
                    }
                }

                return xojostring(currencySymbol)
            } catch (e: IllegalArgumentException) {
                // Formatter failures are passed on as invalidargumentexception carrying the same
                // message.
                throw invalidargumentexception(e.message!!)
            }
        }

    @XojoIntrospection(OrigName = "DecimalSeparator", OrigType = "String", CanWrite = false)
    val decimalseparator: xojostring
        get() {
            val dec = DecimalFormatSymbols.getInstance(loc).decimalSeparator // really a char value
            return xojostring(dec.toString())
        }

    @XojoIntrospection(OrigName = "GroupingSeparator", OrigType = "String", CanWrite = false)
    val groupingseparator: xojostring
        get() {
            val grp = DecimalFormatSymbols.getInstance(loc).groupingSeparator // really a char value
            var grpString = grp.toString()

            // For these pairs the platform's grouping separator is replaced with a fixed value;
            // tn_ZA gets a non-breaking space.
            if (loc.language == "de") {
                if (loc.country == "AT") {
                    grpString = "."
                }
            }

            if (loc.language == "es") {
                if (loc.country == "CR") {
                    grpString = "."
                }
            }

            // South Africa
            if (loc.language == "tn") {
                if (loc.country == "ZA") {
                    // NBSP
                    grpString = "\u00a0"
                }
            }

            return xojostring(grpString)
        }

}
