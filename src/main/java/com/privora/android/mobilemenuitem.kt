/*
 * Models a popup menu as a tree of items whose children become the entries of an Android PopupMenu
 * when show is called. The tree is built with addmenu/addmenuat and a text of "-" or textseparator
 * marks a separator. Building puts each child in a numbered group, with separators starting new
 * groups, and stores the resulting native MenuItem on each node. Property setters update that
 * native item when one exists; otherwise applyProperties copies the values when the menu is built.
 * A click is traced back to its node by native item and calls the handler that attachRecursive
 * gave every node.
 */
package com.privora.android

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.ContextThemeWrapper
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.widget.PopupMenu

@Suppress("LocalVariableName", "PropertyName", "FunctionName", "UNCHECKED_CAST")
open class mobilemenuitem {

    // Delegates to the parameterless constructor; the character is ignored.
    constructor(c: Char) : this()

    @XojoIntrospection(OrigName = "Constructor")
    constructor(text: xojostring, tag: xojovariant? = null) {
        // Runs the shared open initializer so the separator rule applies to every text/tag
        // construction.
        this.constructor(text, tag)
    }

    @XojoIntrospection(OrigName = "Constructor")
    constructor() : this (xojostring(""))

    // Shared initialization for the text/tag constructors; a trimmed "-" turns this item into a separator.
    open fun constructor(text: xojostring, tag: xojovariant? = null) {
        if (text.toString().trim() == "-") {
            // The text setter clears the flag for a text other than "-", so the flag comes last.
            this.text = xojostring("")
            this.isSeparator = true
        } else {
            this.text = text
        }

        this.tag = tag
    }

    /**
     * Read by the build and click code to skip the item; besides the constructors, it is set by
     * the text setter and by textseparator.
     */
    internal var isSeparator = false

    private val children = mutableListOf<mobilemenuitem>()

    @XojoIntrospection(OrigName = "AddMenu")
    open fun addmenu(menu: mobilemenuitem?) {
        // A null argument throws here through !!. Items added after show appear only on the next
        // show.
        children.add(menu!!)
    }

    @XojoIntrospection(OrigName = "AddMenuAt")
    open fun addmenuat(index: xojonumber, menu: mobilemenuitem?) {
        // The index must be within 0..count(); otherwise the list throws.
        children.add(index.toInt(), menu!!)
    }

    @XojoIntrospection(OrigName = "Child", OrigType = "MobileMenuItem")
    open fun child(value: xojostring): mobilemenuitem? {
        val textToFind = value.toString()
        // Searches only direct children, ignoring case, and returns the first match or null, so
        // duplicate texts hide later items.
        return children.firstOrNull { item ->
            item.text.toString().equals(textToFind, ignoreCase = true)
        }
    }

    @XojoIntrospection(OrigName = "Clone", OrigType = "MobileMenuItem")
    open fun clone(): mobilemenuitem? {
        // Deep copy through the copy constructor; the clone has no native item and no selection
        // handler.
        return mobilemenuitem(this)
    }

    @XojoIntrospection(OrigName = "Count", OrigType = "Integer")
    open fun count(): xojonumber {
        return xojonumber(children.size, get_integertype())
    }

    @XojoIntrospection(OrigName = "MenuAt", OrigType = "MobileMenuItem")
    open fun menuat(index: xojonumber): mobilemenuitem? {
        return children[index.toInt()]
    }

    @XojoIntrospection(OrigName = "RemoveMenuAt")
    open fun removemenuat(index: xojonumber) {
        children.removeAt(index.toInt())
    }

    @XojoIntrospection(OrigName = "Destructive", OrigType = "Boolean")
    open var destructive = false
        set(value) {
            field = value

            updateTitle()
        }

    @XojoIntrospection(OrigName = "Enabled", OrigType = "Boolean")
    open var enabled = true
        get() = field
        set(value) {
            field = value
            // Before the menu is built, nativeMenuItem is null and the value is applied later by
            // applyProperties.
            nativeMenuItem?.isEnabled = value
        }

    private var _isCheckable = false
    @XojoIntrospection(OrigName = "HasCheckMark", OrigType = "Boolean")
    open var hascheckmark = false
        get() = field
        set(value) {
            field = value
            // The item becomes checkable on the first true and stays checkable; setting false
            // afterwards only unchecks it.
            if (value && !_isCheckable) {
                this._isCheckable = true
                nativeMenuItem?.isCheckable = true
            }
            nativeMenuItem?.isChecked = value
        }

    @XojoIntrospection(OrigName = "Icon", OrigType = "Picture")
    open var icon: picture? = null
        set(value) {
            field = value
            nativeMenuItem?.icon = value?.getDrawable
        }

    /**
     * Assigned while building in show and kept afterwards, so setters and findByMenuItem refer to
     * the most recently built popup.
     */
    internal var nativeMenuItem: MenuItem? = null

    @XojoIntrospection(OrigName = "LastRowIndex", OrigType = "Integer", CanWrite = false)
    open val lastrowindex: xojonumber
        get() {
            // Returns -1 when there are no children.
            return xojonumber(children.lastIndex, get_integertype())
        }

    @XojoIntrospection(OrigName = "Shortcut", OrigType = "String")
    open var shortcut = xojostring("")
        set(value) {
            field = value
            // The first character of the string is used as both the numeric and the alphabetic
            // shortcut; an empty value only updates the stored field.
            if (!value.isempty()) {
                nativeMenuItem?.setShortcut(value.toChar(), value.toChar())
            }
        }

    @XojoIntrospection(OrigName = "Symbol", OrigType = "String")
    open var symbol = xojostring("")
        set(value) {
            field = value
            if (value.isempty()) {
                icon = null
                return
            }

            val img = picture.systemimage(value, xojonumber(24), Int.textcolor())
            // If no system image is found for the name, the previous icon stays in place.
            if (null != img) this.icon = img
        }

    @XojoIntrospection(OrigName = "Tag", OrigType = "Variant")
    open var tag: xojovariant? = null

    @XojoIntrospection(OrigName = "Text", OrigType = "String")
    open var text = xojostring("")
        set(value) {
            field = value

            // A trimmed "-" marks the item as a separator; any other text clears the flag. The
            // constructor and textseparator therefore set the flag after setting the text.
            if (value.toString().trim() == "-") {
                isSeparator = true
            } else if (isSeparator) {
                isSeparator = false
            }

            updateTitle()
        }
    @XojoIntrospection(OrigName = "Visible", OrigType = "Boolean")
    open var visible = true
        get() = field
        set(value) {
            field = value
            nativeMenuItem?.isVisible = value
        }

    @XojoIntrospection(OrigName = "Constructor")
    constructor(copy: mobilemenuitem?) {
        // A null source throws immediately.
        copy!!
        this.destructive = copy.destructive
        this.enabled = copy.enabled
        // Copied before hascheckmark so the checkable state matches the source and does not depend
        // only on the check flag.
        this._isCheckable = copy._isCheckable
        this.hascheckmark = copy.hascheckmark
        this.icon = copy.icon
        this.shortcut = copy.shortcut
        this.tag = copy.tag
        this.text = copy.text
        this.visible = copy.visible
        // Comes after the text assignment, because the text setter would clear the flag for a
        // separator's empty text.
        this.isSeparator = copy.isSeparator

        // Each child is cloned recursively, so the copy shares no child instances with the source.
        copy.children.forEach { childToCopy ->
            this.children.add(childToCopy.clone()!!)
        }
    }

    private fun buildChildrenIntoMenu(context: Context, menu: Menu) {
        // Separators are not added. Each one raises the group id so the following items form a new
        // group, and group dividers are drawn between groups. For example, [A, -, B, C] puts A in
        // group 0 and B and C in group 1.
        var currentGroup = 0

        children.forEach { child ->
            if (child.isSeparator) {
                currentGroup++
                return@forEach
            }

            child.buildSingleItemIntoMenu(context, menu, currentGroup)
        }
    }

    private fun buildSingleItemIntoMenu(context: Context, menu: Menu, groupId: Int) {
        // An item with children becomes a submenu header whose own children are grouped by
        // separators in the same way as the top level.
        if (children.isNotEmpty()) {
            val subMenu = menu.addSubMenu(groupId, 0, 0, getStyledTitle())
            this.nativeMenuItem = subMenu.item
            applyProperties(context, this.nativeMenuItem!!)

            var currentGroup = 0
            children.forEach { subChild ->
                if (subChild.isSeparator) {
                    currentGroup++
                    return@forEach
                }
                subChild.buildSingleItemIntoMenu(context, subMenu, currentGroup)
            }
        } else {
            // All items use item id 0 and order 0, so a clicked item is identified only by its
            // MenuItem object through findByMenuItem.
            this.nativeMenuItem = menu.add(groupId, 0, 0, getStyledTitle())
            applyProperties(context, this.nativeMenuItem!!)
        }
    }

    private fun getStyledTitle(): CharSequence {
        val spannable = SpannableString(this.text.toString())
        if (this.destructive) {
            val redColor = Color.RED
            spannable.setSpan(ForegroundColorSpan(redColor), 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Destructive items get a red span over the whole title; an empty title gives a
            // zero-length span.
            spannable.setSpan(StyleSpan(Typeface.NORMAL), 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        return spannable
    }

    private fun updateTitle() {
        nativeMenuItem?.title = getStyledTitle()
    }

    private fun applyProperties(context: Context, item: MenuItem) {
        item.title = getStyledTitle()
        item.isEnabled = this.enabled
        item.isCheckable = this._isCheckable
        item.isChecked = this.hascheckmark
        item.isVisible = this.visible

        if (!this.shortcut.isempty()) {
            item.setShortcut(this.shortcut.toChar(), this.shortcut.toChar())
        }

        this.icon?.let {
            item.icon = it.getDrawable
        }
    }

    private fun findByMenuItem(item: MenuItem): mobilemenuitem? {
        // Depth-first search of this node and its descendants, comparing native items with ==.
        if (this.nativeMenuItem == item) {
            return this
        }
        for (child in children) {
            val found = child.findByMenuItem(item)
            if (found != null) return found
        }
        return null
    }


    open fun hook_menuitemselected(handler: (menu: mobilemenuitem) -> Unit) {
        this.menuItemSelectedHandler = handler
    }

    private var menuItemSelectedHandler: ((mobilemenuitem) -> Unit)? = null

    open fun menuitemselected(menu: mobilemenuitem?) {
        // With no handler, the safe call skips the argument, so !! is never evaluated and a null
        // menu does not throw.
        this.menuItemSelectedHandler?.invoke(menu!!)
    }

    internal fun show(context: Context, anchorView: android.view.View) {
        val theme = ContextThemeWrapper(
            context,
            com.google.android.material.R.style.Widget_MaterialComponents_PopupMenu
        )

        val popupMenu = PopupMenu(theme, anchorView)
        // Needed for the separator groups from buildChildrenIntoMenu to show as dividers.
        popupMenu.menu.setGroupDividerEnabled(true)

        val menu = popupMenu.menu
        buildChildrenIntoMenu(context, menu)

        popupMenu.setOnMenuItemClickListener { clickedItem ->
            val foundMobileItem = this.findByMenuItem(clickedItem)

            if (foundMobileItem != null) {
                // Only leaf items fire the handler; tapping a submenu header only opens the
                // submenu.
                if (foundMobileItem.count() == xojonumber(0) && !foundMobileItem.isSeparator) {
                    foundMobileItem.menuitemselected(foundMobileItem)
                }
                // True for any item in this tree, even when no handler ran, so the click counts as
                // handled; false lets PopupMenu process items it did not build.
                return@setOnMenuItemClickListener true
            }
            false
        }

        popupMenu.show()
    }

    internal fun attachRecursive(handler: (menu: mobilemenuitem) -> Unit) {
        // Gives the same handler to this node and every current descendant. Children added later
        // do not get it unless this is called again, and the click listener invokes the handler on
        // the clicked node itself.
        this.hook_menuitemselected(handler)

        children.forEach { child ->
            child.attachRecursive(handler)
        }
    }

    companion object {

        @JvmStatic
        fun _DebugInit() {
            val forceLoadValue = 42
        }

        /**
         * Converts a value to mobilemenuitem, unwrapping a xojovariant first. Null input and
         * NullPointerException raise nilobjectexception; other types and ClassCastException raise
         * illegalcastexception.
         */
        operator fun invoke(tocast: Any?): mobilemenuitem {
            if (null == tocast)
                throw nilobjectexception()

            else {
                try {
                    val obj: mobilemenuitem

                if (tocast is xojovariant) {
                    obj = tocast.variantvalue as mobilemenuitem
                } else if (tocast is mobilemenuitem) {
                    obj = tocast
                } else {
                    throw illegalcastexception()
                }

                    return obj
                } catch (e: ClassCastException) {
                    throw illegalcastexception()
                } catch (e: NullPointerException) {
                    throw nilobjectexception()
                }
            }
        }

        val textseparator: mobilemenuitem
            get() {
                val item = mobilemenuitem(xojostring(""))
                // Set directly because an empty text does not mark an item as a separator. Each
                // read returns a new item.
                item.isSeparator = true
                return item
            }
    }

}
