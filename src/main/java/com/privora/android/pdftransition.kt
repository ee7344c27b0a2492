/*
 * Holds the settings for one page transition as plain enum properties and turns them into a pdfbox
 * PDTransition in writeTo. Each enum's invoke finds an entry by its value and throws
 * NoSuchElementException when none matches. The public constructors hand their work to open
 * methods named constructor, so a subclass can change how setup is done. The two-argument form
 * sets only style and duration and leaves dimension, motion and direction at their defaults.
 */
package com.privora.android

import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.interactive.pagenavigation.PDTransition
import com.tom_roush.pdfbox.pdmodel.interactive.pagenavigation.PDTransitionDimension
import com.tom_roush.pdfbox.pdmodel.interactive.pagenavigation.PDTransitionDirection
import com.tom_roush.pdfbox.pdmodel.interactive.pagenavigation.PDTransitionMotion
import com.tom_roush.pdfbox.pdmodel.interactive.pagenavigation.PDTransitionStyle

/**
 * The effect a viewer shows in presentation mode when it moves onto a page. pdfdocument keeps one
 * per page (TransitionAt) and writeTo puts it in that page's /Trans dictionary.
 */
open class pdftransition {

    /**
     * writeTo maps every entry to its pdfbox style in a when expression. That when must cover
     * every entry, so a new entry needs a new branch before the code compiles.
     */
    enum class styles(val value: xojonumber) : _EnumInteger {
        replace(xojonumber(0)),
        split(xojonumber(1)),
        blinds(xojonumber(2)),
        box(xojonumber(3)),
        wipe(xojonumber(4)),
        dissolve(xojonumber(5)),
        glitter(xojonumber(6)),
        fly(xojonumber(7)),
        push(xojonumber(8)),
        cover(xojonumber(9)),
        uncover(xojonumber(10)),
        fade(xojonumber(11));

        override fun IntegerValue(): xojonumber = value

        companion object {
            /**
             * The first entry with an equal value is returned.
             */
            operator fun invoke(value: xojonumber): styles = entries.first { it.value == value }
        }
    }

    enum class dimensions(val value: xojonumber) : _EnumInteger {
        horizontal(xojonumber(0)),
        vertical(xojonumber(1));

        override fun IntegerValue(): xojonumber = value

        companion object {
            operator fun invoke(value: xojonumber): dimensions = entries.first { it.value == value }
        }
    }

    enum class motions(val value: xojonumber) : _EnumInteger {
        inward(xojonumber(0)),
        outward(xojonumber(1));

        override fun IntegerValue(): xojonumber = value

        companion object {
            operator fun invoke(value: xojonumber): motions = entries.first { it.value == value }
        }
    }

    /**
     * The direction the effect moves in; none is only meaningful for fly.
     */
    enum class directions(val value: xojonumber) : _EnumInteger {
        lefttoright(xojonumber(0)),
        bottomtotop(xojonumber(1)),
        righttoleft(xojonumber(2)),
        toptobottom(xojonumber(3)),
        toplefttobottomright(xojonumber(4)),
        none(xojonumber(5));

        override fun IntegerValue(): xojonumber = value

        companion object {
            operator fun invoke(value: xojonumber): directions = entries.first { it.value == value }
        }
    }

    /**
     * The defaults are replace, one second, horizontal, inward and left to right.
     */
    @XojoIntrospection(OrigName = "Style", OrigType = "Styles")
    open var style: styles = styles.replace

    /**
     * Seconds the effect takes.
     */
    @XojoIntrospection(OrigName = "Duration", OrigType = "Double")
    open var duration: xojonumber = xojonumber(1.0)

    @XojoIntrospection(OrigName = "Dimension", OrigType = "Dimensions")
    open var dimension: dimensions = dimensions.horizontal

    @XojoIntrospection(OrigName = "Motion", OrigType = "Motions")
    open var motion: motions = motions.inward

    @XojoIntrospection(OrigName = "Direction", OrigType = "Directions")
    open var direction: directions = directions.lefttoright

    /**
     * Goes through the no-argument constructor, so the open constructor() method runs here too.
     */
    constructor(c: Char) : this()

    @XojoIntrospection(OrigName = "Constructor")
    constructor() : super() {
        // This is an open call made during construction, so a subclass override runs before the
        // subclass's own property initializers.
        this.constructor()
    }

    @XojoIntrospection(OrigName = "Constructor")
    constructor(style: styles, duration: xojonumber = xojonumber(1.0)) : super() {
        this.constructor(style, duration)
    }

    open fun constructor() {}

    /**
     * Neither value is checked, so a zero or negative duration is passed to the page as it is.
     */
    open fun constructor(style: styles, duration: xojonumber) {
        this.style = style
        this.duration = duration
    }

    /**
     * Writes the style and duration, and only those of dimension, motion and direction that the
     * style uses: dimension for split and blinds, motion for split, box and fly, direction for
     * wipe, glitter, fly, push, cover and uncover.
     */
    internal fun writeTo(page: PDPage) {
        // A fresh PDTransition is built on each call, so the page always gets the current property
        // values.
        val transition = PDTransition(
            when (style) {
                styles.replace -> PDTransitionStyle.R
                styles.split -> PDTransitionStyle.Split
                styles.blinds -> PDTransitionStyle.Blinds
                styles.box -> PDTransitionStyle.Box
                styles.wipe -> PDTransitionStyle.Wipe
                styles.dissolve -> PDTransitionStyle.Dissolve
                styles.glitter -> PDTransitionStyle.Glitter
                styles.fly -> PDTransitionStyle.Fly
                styles.push -> PDTransitionStyle.Push
                styles.cover -> PDTransitionStyle.Cover
                styles.uncover -> PDTransitionStyle.Uncover
                styles.fade -> PDTransitionStyle.Fade
            }
        )
        // The duration is narrowed to a Float for pdfbox.
        transition.duration = duration.toFloat()
        if (style == styles.split || style == styles.blinds) {
            // Any dimension other than vertical is written as horizontal.
            transition.setDimension(if (dimension == dimensions.vertical) PDTransitionDimension.V else PDTransitionDimension.H)
        }
        if (style == styles.split || style == styles.box || style == styles.fly) {
            // Any motion other than outward is written as inward.
            transition.setMotion(if (motion == motions.outward) PDTransitionMotion.O else PDTransitionMotion.I)
        }
        // For the other six styles, direction is left out of the dictionary whatever its value.
        if (style in listOf(styles.wipe, styles.glitter, styles.fly, styles.push, styles.cover, styles.uncover)) {
            transition.setDirection(
                when (direction) {
                    directions.lefttoright -> PDTransitionDirection.LEFT_TO_RIGHT
                    directions.bottomtotop -> PDTransitionDirection.BOTTOM_TO_TOP
                    directions.righttoleft -> PDTransitionDirection.RIGHT_TO_LEFT
                    directions.toptobottom -> PDTransitionDirection.TOP_TO_BOTTOM
                    directions.toplefttobottomright -> PDTransitionDirection.TOP_LEFT_TO_BOTTOM_RIGHT
                    directions.none -> PDTransitionDirection.NONE
                }
            )
        }
        page.setTransition(transition)
    }

    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        /**
         * A variant's content is cast to pdftransition, so a variant that holds another type ends
         * in illegalcastexception.
         */
        operator fun invoke(tocast: Any?): pdftransition {
            if (tocast == null) {
                throw nilobjectexception()
            }
            try {
                return when (tocast) {
                    is xojovariant -> tocast.variantvalue as pdftransition
                    is pdftransition -> tocast
                    else -> throw illegalcastexception()
                }
            } catch (ex: NullPointerException) {
                throw nilobjectexception()
            } catch (ex: ClassCastException) {
                throw illegalcastexception()
            }
        }
    }
}
