/*
 * Plain holder of regular-expression settings as public read/write properties with fixed defaults.
 * Nothing in this class reads them, so a value matters only to code that consults it.
 */
package com.privora.android

/**
 * This class holds the available options specifying how regular expressions are parsed and behave.
 * 
 */
public open class regexoptions {
  
  @XojoIntrospection(OrigName="CaseSensitive", OrigType="Boolean")
  public open var casesensitive: Boolean = false
  
  @XojoIntrospection(OrigName="DotMatchAll", OrigType="Boolean")
  public open var dotmatchall: Boolean = false
  
  /**
   * Greedy, MatchEmpty and both line-boundary flags start true; every other Boolean here starts
   * false.
   */
  @XojoIntrospection(OrigName="Greedy", OrigType="Boolean")
  public open var greedy: Boolean = true
  
  /**
   * Unlike the rest, this setting is a number and starts at invoke(0).
   */
  @XojoIntrospection(OrigName="LineEndType", OrigType="Integer")
  public open var lineendtype: xojonumber = invoke(0)
  
  @XojoIntrospection(OrigName="MatchEmpty", OrigType="Boolean")
  public open var matchempty: Boolean = true
  
  @XojoIntrospection(OrigName="ReplaceAllMatches", OrigType="Boolean")
  public open var replaceallmatches: Boolean = false
  
  @XojoIntrospection(OrigName="StringBeginIsLineBegin", OrigType="Boolean")
  public open var stringbeginislinebegin: Boolean = true
  
  @XojoIntrospection(OrigName="StringEndIsLineEnd", OrigType="Boolean")
  public open var stringendislineend: Boolean = true
  
  @XojoIntrospection(OrigName="TreatTargetAsOneLine", OrigType="Boolean")
  public open var treattargetasoneline: Boolean = false
  
  public constructor() {
  }
  
  /**
   * The Char is ignored and only selects an overload that runs the empty constructor.
   */
  public constructor(c: Char) : this()
}
