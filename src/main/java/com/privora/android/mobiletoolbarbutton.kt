/*
 * Models one toolbar button whose caption, icon, enabled state and badge are kept in properties
 * and, once outside code has filled _menu, _toolbar and _itemID, pushed onto the live MenuItem and
 * toolbar. The caption, icon and enabled setters write through to _menu when it is set. The three
 * badge setters all funnel into _updatebadge, which creates, updates, attaches or detaches a
 * BadgeDrawable. Setting type fills in a stock caption or icon, and symbol resolves a named system
 * image into icon; the companion converts a variant or a button reference back to this type.
 */
package com.privora.android

import android.annotation.SuppressLint
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils

open class mobiletoolbarbutton {
    /**
     * Menu item id the badge is anchored to; while it stays below zero _updatebadge does nothing,
     * so badge settings made earlier only appear after the id is set and a badge setter runs
     * again.
     */
    var _itemID: Int = -1

    var _menu: MenuItem? = null

    var _toolbar: Toolbar? = null

    /**
     * Created on the first non-empty badgetext and dropped again when the text is emptied; between
     * those points it is reused, so new text and colours are written into the same drawable
     * instead of a new one.
     */
    var _badge: BadgeDrawable? = null

    /**
     * Tracks whether _badge is currently attached to _toolbar, so attachOnce attaches at most once
     * and _detachbadge only detaches what was attached.
     */
    private var _badgeattached: Boolean = false

    constructor()
    constructor(c: Char) : this()
    /**
     * Delegates to the `constructor` method, so the property setters and their side effects run
     * just as they would for later assignments.
     */
    constructor(buttonType: types? = types.plain, itemCaption: xojostring = com.privora.android.invoke(""), itemIcon: picture? = null) : this() {
        `constructor`(buttonType, itemCaption, itemIcon)
    }

    open fun `constructor`() {}

    /**
     * Type is assigned last so its setter's stock caption or icon replaces the passed ones; for
     * example types.cancel overwrites itemCaption with the localized cancel text, while plain
     * keeps both. A null buttonType becomes plain here rather than reaching the type setter, which
     * would throw.
     */
    open fun `constructor`(buttonType: types? = types.plain, itemCaption: xojostring = com.privora.android.invoke(""), itemIcon: picture? = null) {
        caption = itemCaption
        icon = itemIcon
        type = buttonType ?: types.plain
    }

    /**
     * Brings the badge in line with badgetext and the two colours. Without a toolbar or a valid
     * item id it returns early; empty text detaches the badge and discards the drawable, so the
     * next non-empty text starts a fresh one.
     */
    @SuppressLint("UnsafeOptInUsageError")
    fun _updatebadge() {
        val tb = _toolbar
        if (tb == null) return
        if (_itemID<0) return
        if (badgetext.isempty()) {
            _detachbadge()
            _badge = null
            return
        }

        val b = _badge ?: BadgeDrawable.create(tb.context).also { _badge = it }
        b.text = badgetext.toString()
        b.isVisible = true
        // Colours are only applied when set, so clearing badgecolor back to null leaves the
        // previous colour on a reused drawable.
        badgecolor?.let { b.backgroundColor = it.tocolor() }
        badgetextcolor?.let { b.badgeTextColor = it.tocolor() }

        // attach when the view is laid out
        if (!_badgeattached) {
            val v: View = tb
            // Re-reads _badge and the flag at call time, because when run from a layout listener
            // the badge may have been dropped or attached in the meantime; if several listeners
            // are pending, only the first to run attaches.
            fun attachOnce() {
                val bd = _badge
                if (bd!=null && !_badgeattached && _itemID>=0) {
                    BadgeUtils.attachBadgeDrawable(bd, tb, _itemID)
                    _badgeattached = true
                }
            }
            // Attaches immediately only when the toolbar has been laid out with no layout pending;
            // otherwise a listener that removes itself on the first layout change does the attach
            // then.
            if (v.isLaidOut && !v.isLayoutRequested) {
                attachOnce()
            } else {
                v.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View, left: Int, top: Int, right: Int, bottom: Int,
                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                    ) {
                        view.removeOnLayoutChangeListener(this)
                        attachOnce()
                    }
                })
            }
        }
    }

    @SuppressLint("UnsafeOptInUsageError")
    fun _detachbadge() {
        val tb = _toolbar
        val bd = _badge
        if (tb != null && bd != null && _badgeattached) {
            BadgeUtils.detachBadgeDrawable(bd, tb, _itemID)
        }
        _badgeattached = false
    }

    @XojoIntrospection(OrigName = "BadgeColor", OrigType = "ColorGroup")
    open var badgecolor: colorgroup? = null
    set(value) {
        field = value
        _updatebadge()
    }

    @XojoIntrospection(OrigName = "BadgeText", OrigType = "String")
    open var badgetext: xojostring = com.privora.android.invoke("")
    set(value) {
        field = value
        _updatebadge()
    }

    @XojoIntrospection(OrigName = "BadgeTextColor", OrigType = "ColorGroup")
    open var badgetextcolor: colorgroup? = null
    set(value) {
        field = value
        _updatebadge()
    }


    @XojoIntrospection(OrigName = "Caption", OrigType = "String")
    open var caption: xojostring = com.privora.android.invoke("")
        set(value) {
            field = value
            // if already materialized in the menu, update live
            _menu?.title = value.toString()
        }

    @XojoIntrospection(OrigName = "Icon", OrigType = "Picture")
    open var icon: picture? = null
        set(value) {
            // A null picture also clears the live menu item's icon; a non-null one is handed over
            // as its getDrawable value.
            field = value

            _menu?.let { item ->
                // Convert the Xojo picture to Android Drawable
                item.icon = value?.getDrawable
            }
        }

    @XojoIntrospection(OrigName = "Tag", OrigType = "Variant")
    open var tag: xojovariant? = xojovariant()

    @XojoIntrospection(OrigName = "Enabled", OrigType = "Boolean")
    open var enabled: Boolean = true
        set(value) {
            field = value
            // If this button is already created and wired to a live menu, update it.
            _menu?.let { m -> m.isEnabled = value }
        }

    /**
     * Exposes the live MenuItem itself, or null until outside code has assigned _menu.
     */
    @XojoIntrospection(OrigName = "Handle", OrigType = "Ptr", CanWrite = false)
    open val handle: Any?
        get() = _menu

    @XojoIntrospection(OrigName = "MenuOnly", OrigType = "Boolean")
    open var menuonly: Boolean = false

    /**
     * An empty symbol clears icon. A name that picture.systemimage cannot resolve returns early
     * and leaves the current icon unchanged; a resolved one becomes icon, built with the same
     * arguments the type setter uses.
     */
    @XojoIntrospection(OrigName = "Symbol", OrigType = "String")
    open var symbol: xojostring = com.privora.android.invoke("")
    set(value) {
        field = value
        // Clear icon if no symbol provided
        if (value.isempty()) {
            icon = null
            return
        }

        // Try to resolve a platform drawable from the symbol name.
        val pic = picture.systemimage(value, com.privora.android.invoke(24), Int.textcolor()) ?: return

        icon = pic
    }

    /**
     * Each button type carries an integer code; invoke returns the first entry with that code and,
     * since first throws NoSuchElementException, fails on a code no entry has.
     */
    enum class types(val value: xojonumber) : _EnumInteger {
        action(com.privora.android.invoke(9)),
        add(com.privora.android.invoke(4)),
        back(com.privora.android.invoke(1000)),
        bookmarks(com.privora.android.invoke(11)),
        camera(com.privora.android.invoke(15)),
        cancel(com.privora.android.invoke(1)),
        close(com.privora.android.invoke(24)),
        compose(com.privora.android.invoke(7)),
        custom(com.privora.android.invoke(1003)),
        done(com.privora.android.invoke(0)),
        edit(com.privora.android.invoke(2)),
        fastforward(com.privora.android.invoke(20)),
        flexiblespace(com.privora.android.invoke(5)),
        organize(com.privora.android.invoke(10)),
        pause(com.privora.android.invoke(18)),
        plain(com.privora.android.invoke(1001)),
        play(com.privora.android.invoke(17)),
        redo(com.privora.android.invoke(22)),
        refresh(com.privora.android.invoke(13)),
        reply(com.privora.android.invoke(8)),
        rewind(com.privora.android.invoke(19)),
        save(com.privora.android.invoke(3)),
        search(com.privora.android.invoke(12)),
        space(com.privora.android.invoke(6)),
        stop(com.privora.android.invoke(14)),
        trash(com.privora.android.invoke(16)),
        undo(com.privora.android.invoke(21));

        override fun IntegerValue(): xojonumber = value

        companion object {
            fun invoke(value: xojonumber): types {
                return entries.first { it.value == value }
            }
        }
    }

    /**
     * Setting null throws nilobjectexception. Text types set caption and icon types set icon
     * through those setters, so the change also reaches a live menu item; plain, custom, space and
     * flexiblespace change neither. Only cancel takes a localized platform string, while the other
     * captions are fixed English text.
     */
    @XojoIntrospection(OrigName = "Type", OrigType = "MobileToolbarButton.Types")
    open var type: types? = types.plain
    set(value) {

        field = value?:throw nilobjectexception()

        when (field) {
            types.cancel -> { caption = mobileapplication._LocalizedText(android.R.string.cancel)}
            types.close -> { caption = com.privora.android.invoke("Close") }
            types.done -> { caption = com.privora.android.invoke("Done") }
            types.edit -> { caption = com.privora.android.invoke("Edit") }
            types.redo -> { caption = com.privora.android.invoke("Redo") }
            types.save -> { caption = com.privora.android.invoke("Save") }
            types.undo -> { caption = com.privora.android.invoke("Undo") }

            types.action -> { icon = picture.systemimage(com.privora.android.invoke("checkbox_marked_circle"), com.privora.android.invoke(24), Int.textcolor()) }
            types.add -> { icon = picture.systemimage(com.privora.android.invoke("plus"), com.privora.android.invoke(24), Int.textcolor()) }
            types.back -> { icon = picture.systemimage(com.privora.android.invoke("chevron_left"), com.privora.android.invoke(24), Int.textcolor()) }
            types.bookmarks -> { icon = picture.systemimage(com.privora.android.invoke("bookmark"), com.privora.android.invoke(24), Int.textcolor())}
            types.camera -> { icon = picture.systemimage(com.privora.android.invoke("camera"), com.privora.android.invoke(24), Int.textcolor()) }
            types.compose -> { icon = picture.systemimage(com.privora.android.invoke("file_document"), com.privora.android.invoke(24), Int.textcolor()) }
            types.fastforward -> { icon = picture.systemimage(com.privora.android.invoke("fast_forward"), com.privora.android.invoke(24), Int.textcolor()) }
            types.organize -> { icon = picture.systemimage(com.privora.android.invoke("group"), com.privora.android.invoke(24), Int.textcolor()) }
            types.pause -> { icon = picture.systemimage(com.privora.android.invoke("pause"), com.privora.android.invoke(24), Int.textcolor()) }
            types.play -> { icon = picture.systemimage(com.privora.android.invoke("play"), com.privora.android.invoke(24), Int.textcolor()) }
            types.refresh -> { icon = picture.systemimage(com.privora.android.invoke("refresh"), com.privora.android.invoke(24), Int.textcolor()) }
            types.reply -> { icon = picture.systemimage(com.privora.android.invoke("reply"), com.privora.android.invoke(24), Int.textcolor()) }
            types.rewind -> { icon = picture.systemimage(com.privora.android.invoke("rewind"), com.privora.android.invoke(24), Int.textcolor()) }
            types.search -> { icon = picture.systemimage(com.privora.android.invoke("magnify"), com.privora.android.invoke(24), Int.textcolor()) }
            types.stop -> { icon = picture.systemimage(com.privora.android.invoke("stop"), com.privora.android.invoke(24), Int.textcolor()) }
            types.trash -> { icon = picture.systemimage(com.privora.android.invoke("delete"), com.privora.android.invoke(24), Int.textcolor()) }
            else -> {}
        }
    }


    companion object {
        /**
         * Accepts a button directly or wrapped in a xojovariant; null gives nilobjectexception and
         * any other type illegalcastexception. NullPointerException or ClassCastException raised
         * while casting a variant's value are mapped onto those same two exceptions.
         */
        fun invoke(tocast: Any?): mobiletoolbarbutton {
            return try { when(tocast) {
                is xojovariant -> tocast.variantvalue as mobiletoolbarbutton
                is mobiletoolbarbutton -> tocast
                null -> throw nilobjectexception()
                else -> throw illegalcastexception()
            }} catch (e: NullPointerException) { throw nilobjectexception() }
            catch (e: ClassCastException) { throw illegalcastexception() }
        }

        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

    }
}
