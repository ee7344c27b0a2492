/*
 * Wraps a Kotlin Regex that is rebuilt from searchpattern and options, and remembers the last
 * target string and last match so that search and replace without arguments can continue from
 * there. Options map onto Java regex flags, and a non-greedy setting rewrites the pattern itself
 * through _SwapGreed. A search stores a regexmatch that keeps a reference back to this object.
 * Later search() or replace() calls then step through matches with Next() until it returns null.
 */
package com.privora.android

import java.util.regex.PatternSyntaxException

/**
 * The compiled pattern is rebuilt whenever options or searchpattern is assigned, and again at
 * each search or replace, so options changed in place since then take effect.
 */
open class regex() {
    /**
     * Stays null while searchpattern is empty.
     */
    var _RegEx: Regex? = null
    private var _LastTargetString = invoke("")
    /**
     * Cursor for stepping through matches. It is reset to null when a search finds nothing.
     */
    private var _LastMatchResult: regexmatch? = null

    @XojoIntrospection(OrigName = "Options", OrigType = "RegExOptions")
    open var options: regexoptions = regexoptions()
        @Synchronized
        set(value) {
            field = value
            _InitRegEx()
        }

    @XojoIntrospection(OrigName = "ReplacementPattern", OrigType = "String")
    open var replacementpattern: xojostring = invoke("")

    @XojoIntrospection(OrigName = "SearchPattern", OrigType = "String")
    open var searchpattern: xojostring = invoke("")
        @Synchronized
        set(value) {
            field = value
            _InitRegEx()
        }

    @XojoIntrospection(OrigName = "SearchStartPosition", OrigType = "Integer")
    open var searchstartposition: xojonumber = invoke(0)

    constructor(c: Char) : this()

    private fun _InitRegEx() {
        val kotlinOptions: MutableSet<RegexOption> = mutableSetOf<RegexOption>()
        var pattern = searchpattern.toString()
        // Options that are off by default turn into flags. When treattargetasoneline is false,
        // MULTILINE makes ^ and $ match at every line.
        if (!options.casesensitive) {
            kotlinOptions.add(RegexOption.IGNORE_CASE)
        }
        if (options.dotmatchall) {
            kotlinOptions.add(RegexOption.DOT_MATCHES_ALL)
        }
        if (!options.greedy) {
            // Java has no lazy flag, so the pattern's quantifiers swap instead.
            pattern = _SwapGreed(pattern)
        }
        if (!options.treattargetasoneline) {
            kotlinOptions.add(RegexOption.MULTILINE)
        }

        // Line end types 3 and 4 switch on UNIX_LINES.
        if (options.lineendtype == invoke(3) || options.lineendtype == invoke(4)) {
            kotlinOptions.add(RegexOption.UNIX_LINES)
        }

        // An empty pattern compiles to nothing instead of throwing, so replace returns its target
        // unchanged.
        if (searchpattern.isempty()) {
            _RegEx = null
        } else {
            try {
                _RegEx = Regex(pattern, kotlinOptions)
            } catch (e: PatternSyntaxException) {
                // Pattern syntax errors come back as regexsearchpatternexception carrying Java's
                // message.
                throw regexsearchpatternexception(e.message)
            }
        }
    }

    // Makes the quantifiers *, +, ? and {n,m} outside character classes, escapes and \Q..\E quotes
    // lazy, and lazy ones greedy: "<.+>" becomes "<.+?>" and "<.+?>" "<.+>". Possessive ones stay.
    private fun _SwapGreed(p: String): String {
        val out = StringBuilder()
        var i = 0
        // Counts open brackets, so quantifier characters inside a character class are copied as
        // plain text.
        var inClass = 0
        var afterOpen = false
        while (i < p.length) {
            val c = p[i]
            var end = i + 1
            if (c == '\\') {
                // \Q skips to its \E (or to the end if there is none), \p{..}, \P{..}, \x{..} and
                // \N{..} skip to the closing brace, and any other escape covers two characters.
                end = if (p.startsWith("\\Q", i)) p.indexOf("\\E", i).let { if (it < 0) p.length else it + 2 }
                else if (i + 2 < p.length && p[i + 2] == '{' && p[i + 1] in "pPxN") p.indexOf('}', i) + 1
                else i + 2
            } else if (c == '[') inClass++
            else if (c == ']' && inClass > 0) inClass--
            else if (c == '{' && inClass == 0) end = p.indexOf('}', i) + 1
            // A missing brace makes indexOf return -1, so end would not pass i. The rest of the
            // pattern is then copied as it is.
            if (end <= i || end > p.length) end = p.length
            out.append(p, i, end)
            // A ? straight after an opening parenthesis starts a group construct, not a quantifier.
            val quantifier = inClass == 0 && (c in "*+{" || (c == '?' && !afterOpen))
            afterOpen = c == '('
            i = end
            // Trace for "a*b": the * is copied, the next character is b, so ? is appended and the
            // result is "a*?b". A following ? is dropped and a following + is kept.
            if (quantifier) {
                if (i < p.length && p[i] == '?') i++
                else if (i < p.length && p[i] == '+') { out.append('+'); i++ }
                else out.append('?')
            }
        }
        return out.toString()
    }

    @XojoIntrospection(OrigName = "Replace")
    open fun replace() = replace(_LastTargetString)

    @XojoIntrospection(OrigName = "Replace", OrigType = "String")
    @Synchronized
    open fun replace(targetString: xojostring): xojostring {
        // Also becomes the target for a later replace() or search() without arguments.
        _LastTargetString = targetString
        _InitRegEx()
        if (_RegEx == null) return targetString
        // After a search, each call replaces only the next match's range. This text is literal,
        // while Regex.replace and replaceFirst below treat $ group references specially.
        if (_LastMatchResult != null) {
            _LastMatchResult = _LastMatchResult!!.Next()
            if (_LastMatchResult != null) {
                val result = _LastMatchResult!!._Match!!
                val range = result.range

                return xojostring(targetString.toString().replaceRange(range, replacementpattern.toString()))
            }
        }

        // Reached when there is no match cursor or Next() found no more matches. It replaces every
        // match or only the first one, depending on replaceallmatches.
        return if (options.replaceallmatches) {
            xojostring(_RegEx!!.replace(targetString.toString(), replacementpattern.toString()))
        } else {
            xojostring(_RegEx!!.replaceFirst(targetString.toString(), replacementpattern.toString()))
        }
    }

    @XojoIntrospection(OrigName = "Replace", OrigType = "String")
    open fun replace(targetString: xojostring, searchStartPosition: xojonumber): xojostring {
        // Always throws, whatever the arguments.
        throw unsupportedoperationexception("Replace with searchStartPosition is not supported on Android.")
    }

    @XojoIntrospection(OrigName = "Search", OrigType = "RegExMatch")
    open fun search(): regexmatch? {
        // The first call searches the last target from index 0. After that, each call advances
        // with Next(), and once that gives null the following call starts over from 0.
        return if (_LastMatchResult == null) {
            search(_LastTargetString, invoke(0))
        } else {
            _LastMatchResult = _LastMatchResult!!.Next()
            _LastMatchResult
        }
    }

    @XojoIntrospection(OrigName = "Search", OrigType = "RegExMatch")
    open fun search(targetString: xojostring) = search(targetString, searchstartposition)

    @XojoIntrospection(OrigName = "Search", OrigType = "RegExMatch")
    open fun search(targetString: xojostring, searchStartPosition: xojonumber): regexmatch? {
        _LastTargetString = targetString
        _InitRegEx()
        // Needs a nonempty searchpattern, since _RegEx is otherwise null. A start index below 0 or
        // past the string length makes find throw IndexOutOfBoundsException.
        val matchResult = _RegEx!!.find(targetString.toString(), searchStartPosition.toInt())
        return if (matchResult != null) {
            // The match keeps the target string and this regex, which lets Next() continue from
            // it.
            _LastMatchResult = regexmatch(targetString.toString(), matchResult, this)
            _LastMatchResult
        } else {
            _LastMatchResult = null
            null
        }
    }
}
