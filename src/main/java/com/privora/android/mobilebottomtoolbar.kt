/*
 * Shows toolbar buttons as menu items on a bottom app bar. items holds the buttons in order, and
 * the bar's menu mirrors it. additem appends one menu item per button and stores the item and its
 * id back on the button. Inserting or removing a button clears the menu and re-adds every button,
 * so ids stay equal to positions. Setting _Owner routes menu clicks to the owning screen, and the
 * companion casts a value or a variant back to this toolbar.
 */
package com.privora.android

import android.content.Context
import android.util.AttributeSet

class mobilebottomtoolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : com.google.android.material.bottomappbar.BottomAppBar(context, attrs, defStyleAttr), com.privora.android.mobiletoolbar {

    var _Owner: mobilescreen? = null
        set(value) {
            field = value
            // The owning screen hears the presses of this toolbar's buttons.
            setOnMenuItemClickListener(value)
        }

    // -- MobileToolbar Delegate --
    @XojoIntrospection(OrigName = "Count", OrigType = "String", CanWrite = false)
    override val count: xojonumber
        get() = xojonumber(items.size, get_integertype())

    @XojoIntrospection(OrigName = "OverflowIcon", OrigType = "Picture", Computed = true)
    override var overflowicon: com.privora.android.picture? = null
        set(value) {
            field = value
            // A null picture passes null to setOverflowIcon.
            setOverflowIcon(value?.getDrawable)
        }

    @XojoIntrospection(OrigName = "Items", OrigType = "MobileToolbarButton()")
    var items: xojoarray<mobiletoolbarbutton> = xojoarray()

    @XojoIntrospection(OrigName = "AddButton")
    override fun addbutton(item: mobiletoolbarbutton?) {
        if (item == null) { throw nilobjectexception() }
        // The button is appended to items before additem runs, so the list and the menu stay in
        // the same order.
        items.add(item)
        additem(item)
    }

    @XojoIntrospection(OrigName = "AddButtonAt")
    override fun addbuttonat(index: xojonumber, item: com.privora.android.mobiletoolbarbutton?) {
        if (item == null) { throw nilobjectexception() }
        items.add(index.toInt(), item)
        // clear the menu buttons so they can be redrawn in the new order
        menu.clear()
        for (itm in items) {
            additem(itm)
        }
    }

    /**
     * Adding a button shows the bar and forces its height back to WRAP_CONTENT. The params are
     * reassigned only when the height differs, so the view lays out again with the new value.
     */
    private fun MakeVisible() {
        visibility = android.view.View.VISIBLE
        val params = layoutParams
        if (params != null &&
                params.height != android.view.ViewGroup.LayoutParams.WRAP_CONTENT) {
            params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams = params
        }
    }

    private fun additem(item: com.privora.android.mobiletoolbarbutton) {
        MakeVisible()
        // The badge calls bracket the rebinding: _detachbadge runs before _menu and _itemID are
        // replaced, and _updatebadge runs after.
        item._detachbadge()
        item._toolbar = this
        // The id is the menu size before this add, so buttons added to an empty menu get ids 0, 1,
        // 2 in order. The item just added is then the last one, which getItem fetches.
        menu.add(
                android.view.Menu.NONE, // groupId
                menu.size(), // itemId
                android.view.Menu.NONE, // order
                item.caption.toString()) // title
        val menuItem = menu.getItem(menu.size() - 1)
        item._itemID = menuItem.itemId
        item._menu = menuItem
        if (item.icon != null) {
            menuItem.icon = item.icon!!.getDrawable
        }
        menuItem.isEnabled = item.enabled
        // menuonly buttons stay in the overflow. Otherwise the first six menu items are always
        // shown and later ones only if there is room; for example, a seventh button sees
        // menu.size() of 7 and gets SHOW_AS_ACTION_IF_ROOM.
        if (item.menuonly == true) {
            menuItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_NEVER)
        } else {
            if (menu.size() <= 6) {
                menuItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS)
            } else {
                menuItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM)
            }
        }
        item._updatebadge()
    }

    @XojoIntrospection(OrigName = "RemoveAllButtons")
    override fun removeallbuttons() {
        // Each button is unhooked from its badge and from this toolbar before the menu and the
        // list are emptied.
        for (itm in items) {
            itm._detachbadge()
            itm._toolbar = null
        }
        menu.clear()
        items.clear()
    }

    @XojoIntrospection(OrigName = "RemoveButtonAt")
    override fun removebuttonat(index: xojonumber) {
        try {
            // An index outside items surfaces as ArrayIndexOutOfBoundsException and is rethrown as
            // outofboundsexception. The button is detached before it is removed from items and
            // from the menu.
            val itm = items.invoke(index)
            itm._detachbadge()
            itm._toolbar = null
            val id = items.invoke(index)._itemID
            items.removeat(index)
            menu.removeItem(id)
            // Ids follow the menu's size, so the rest are renumbered as addbuttonat does; a later
            // button would otherwise share an id with one left here.
            menu.clear()
            for (itm in items) additem(itm)
        } catch (ex: java.lang.ArrayIndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    @XojoIntrospection(OrigName = "ButtonAt", OrigType = "MobileToolbarButton")
    override fun buttonat(index: xojonumber): mobiletoolbarbutton {
        try {
            // Out-of-range indexes come back as outofboundsexception.
            return items[index.toInt()]
        } catch (ex: IndexOutOfBoundsException) {
            throw outofboundsexception()
        }
    }

    companion object {
        /**
         * Null throws nilobjectexception. A variant is unwrapped, and its value must be a
         * mobilebottomtoolbar; any other type, or a failed cast, throws illegalcastexception.
         */
        operator fun invoke(tocast: Any?): mobiletoolbar {
            if (tocast == null) {
                throw nilobjectexception()
            }
            return try {
                return when (tocast) {
                    is xojovariant -> tocast.variantvalue as mobilebottomtoolbar
                    is mobilebottomtoolbar -> tocast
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
