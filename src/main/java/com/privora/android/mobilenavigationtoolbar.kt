/*
 * Keeps a list of toolbar buttons alongside the toolbar's Android menu and mirrors each button as
 * a menu item. Buttons go into items first. additem then turns each one into a menu item and links
 * the button back to that item and to this toolbar. Inserting or removing at an index clears the
 * menu and rebuilds it from items, so after those calls menu ids match list positions. Index
 * errors surface as outofboundsexception and null buttons as nilobjectexception.
 */
package com.privora.android

import android.content.Context
import android.util.AttributeSet
import android.view.MenuItem

import com.google.android.material.appbar.MaterialToolbar

import kotlin.jvm.JvmOverloads

open class mobilenavigationtoolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): MaterialToolbar(context, attrs, defStyleAttr), mobiletoolbar {
    /**
     * This value is read-only and comes from the size of items, so it counts buttons rather than
     * menu entries.
     */
    @XojoIntrospection(OrigName = "Count", OrigType = "String", CanWrite = false)
    override val count: xojonumber
        get() = xojonumber(this.items.size, get_integertype())

    @XojoIntrospection(OrigName = "OverflowIcon", OrigType = "Picture", Computed = true)
    override var overflowicon: picture? = null
        set(value) {
            // Passing null stores null and also passes null on to overflowIcon.
            field = value
            this.overflowIcon = value?.getDrawable
        }

    @XojoIntrospection(OrigName = "Items", OrigType = "MobileToolbarButton()")
    var items: xojoarray<mobiletoolbarbutton> = xojoarray<mobiletoolbarbutton>()

    @XojoIntrospection(OrigName = "AddButton")
    override fun addbutton(item: mobiletoolbarbutton?) {
        if (item == null) {
            throw nilobjectexception()
        }
        this.items.add(item)
        this.additem(item)
    }

    @XojoIntrospection(OrigName = "AddButtonAt")
    override fun addbuttonat(index: xojonumber, item: mobiletoolbarbutton?) {
        if (item == null) {
            throw nilobjectexception()
        }
        try {
            // With buttons a, b and c holding ids 0, 1 and 2, inserting x at 1 gives items a, x,
            // b, c. After the rebuild their ids are 0 to 3 in that order. An index above the size
            // throws before the menu is touched.
            this.items.add(index.toInt(), item)
            this.menu.clear()
            for (itm in this.items) {
                this.additem(itm)
            }
        } catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    private fun additem(item: mobiletoolbarbutton) {
        // The new item's id is the menu's size before the add, and every item uses order 0. The
        // new entry is then read back from the last position.
        this.menu.add(0, menu.size(), 0, item.caption.toString())
        val menuItem = this.menu.getItem(this.menu.size() - 1)
        item._itemID = menuItem.itemId
        item._menu = menuItem
        item._toolbar = this
        item.icon?.let {
            menuItem.icon = it.getDrawable
        }
        menuItem.isEnabled = item.enabled

        // Menu-only buttons stay in the overflow menu, and the others show on the bar when there
        // is room.
        if (item.menuonly) {
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        } else {
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }
        // This runs last, once the button's menu item and toolbar references are in place.
        item._updatebadge()
    }

    @XojoIntrospection(OrigName = "RemoveAllButtons")
    override fun removeallbuttons() {
        // Each button is unhooked from its badge and from this toolbar before the menu and the
        // list are emptied.
        for (itm in this.items) {
            itm._detachbadge()
            itm._toolbar = null
        }
        this.menu.clear()
        this.items.clear()
    }

    @XojoIntrospection(OrigName = "RemoveButtonAt")
    override fun removebuttonat(index: xojonumber) {
        try {
            val itm = this.items.invoke(index)
            itm._detachbadge()
            itm._toolbar = null
            val id = this.items.invoke(index)._itemID
            this.items.removeat(index)
            this.menu.removeItem(id)
            // Ids follow the menu's size, so the rest are renumbered as addbuttonat does; a later
            // button would otherwise share an id with one left here.
            this.menu.clear()
            for (itm in this.items) this.additem(itm)
        } catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    @XojoIntrospection(OrigName = "ButtonAt", OrigType = "MobileToolbarButton")
    override fun buttonat(index: xojonumber): mobiletoolbarbutton {
        try {
            // Negative and too-large indexes both map to outofboundsexception.
            return this.items.get(index.toInt())
        } catch (e: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    companion object {
        fun invoke(tocast: Any?): mobiletoolbar {
            if (tocast == null) {
                throw nilobjectexception()
            }
            try {
                // A variant wrapping null fails the cast with NullPointerException, which becomes
                // nilobjectexception. A value of any other type becomes illegalcastexception.
                return if (tocast is xojovariant) (tocast.VariantValue as mobilenavigationtoolbar) else if (tocast is mobilenavigationtoolbar) tocast else throw illegalcastexception()
            } catch (e: NullPointerException) {
                throw nilobjectexception()
            } catch (e: ClassCastException) {
                throw illegalcastexception()
            }
        }
    }
}
