/*
 * Wraps one MatchResult together with its input text and owning regex, and answers group queries
 * and replacements from that match. The match-based members dereference _Match and _RegEx with !!,
 * so they need an instance built with the three-argument constructor. Next walks through
 * successive matches, wrapping each with the same input and regex.
 */
package com.privora.android

/**
 * An instance of regexmatch represents the results of a regular expression search on a single string.
 * 
 */
public open class regexmatch() {
  
  
  private var _Input: String = ""
  
  public var _Match: MatchResult? = null
  
  private var _RegEx: regex? = null
  
  public constructor(c: Char) : this()
  
  public constructor(input: String, match: MatchResult, regEx: regex) : this() {
    _Input = input
    _Match = match
    _RegEx = regEx
  }
  
  @XojoIntrospection(OrigName="SubExpressionCount", OrigType="Integer", CanWrite=false)
  public open val subexpressioncount: xojonumber get () {
    return xojonumber(invoke(_Match!!.groupValues.size), _integertype)
  }
  
  @XojoIntrospection(OrigName="Replace", OrigType="String")
  public open fun replace(): xojostring {
    return replace(_RegEx!!.replacementpattern)
  }
  
  @Synchronized
  @XojoIntrospection(OrigName="Replace", OrigType="String")
  public open fun replace(replacementPattern: xojostring): xojostring {
    val mv = _Match!!.value
    // An empty pattern returns the matched text as it is; otherwise the replacement is applied to
    // the matched text alone, not to _Input.
    return (if (replacementPattern.isempty())  xojostring(mv)  else  xojostring(_RegEx!!._RegEx!!.replace(mv, replacementPattern.toString()))) // replaces this match with the given pattern
  }
  
  @XojoIntrospection(OrigName="SubExpressionStartB", OrigType="Integer")
  public open fun subexpressionstartb(matchNumber: xojonumber): xojonumber {
    val  mg = _Match!!.groups[matchNumber.toInt()]?.range
    // A group that took no part in the match has a null entry, so the start falls back to -1.
    return xojonumber((mg?.start ?: -1), _integertype)
  }
  
  @XojoIntrospection(OrigName="SubExpressionString", OrigType="String")
  public open fun subexpressionstring(matchNumber: xojonumber): xojostring {
    // The count includes group 0, the whole match: a pattern with two groups gives 3, so only
    // indices 0 to 2 read a group, and any other index returns invoke("").
    if(matchNumber >= 0L && matchNumber < subexpressioncount) {
      return xojostring(_Match!!.groupValues[matchNumber.toInt()])
    }
    return invoke("")
  }
  
  public fun Next(): regexmatch? {
    // Returns null when the input holds no further match.
    val nxt = _Match!!.next() ?: return null
    return regexmatch(_Input, nxt, _RegEx!!)
  }
}
