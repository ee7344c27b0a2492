/*
 * Shows Android Material alert dialogs on the current activity for a message-box control. The
 * no-argument show reads the buttons array, title and message, fills in the builder returned by
 * handle, creates the dialog, then drops the builder so the next call starts fresh. A press
 * reports its zero-based button index to the callback set through hook_pressed, which does nothing
 * until one is set. Opening and closing callbacks are stored by the hook methods and run by the
 * _Call methods. The companion adds a cast helper and a one-button dialog that shows only a
 * message.
 */
package com.privora.android

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder

open class mobilemessagebox() : mobilecontrol, NonVisualControl {
  companion object {
    @JvmStatic
    fun _DebugInit() {
      val keep = 42
    }
  
    /**
     * Unwraps a xojovariant through variantvalue and otherwise requires a mobilemessagebox. A null
     * argument or a NullPointerException raises nilobjectexception, and a failed cast raises
     * illegalcastexception.
     */
    fun invoke(tocast: Any?): mobilemessagebox {
      if (tocast == null) { throw nilobjectexception() }
      try {
        return if (tocast is xojovariant) {
          tocast.variantvalue as mobilemessagebox
        } else {
          if (tocast !is mobilemessagebox) { throw illegalcastexception() }
          tocast
        }
      } catch (e: NullPointerException) {
        throw nilobjectexception()
      } catch (e: ClassCastException) {
        throw illegalcastexception()
      }
    }
  
    /**
     * Builds a new builder on every call, separate from any instance's handle. The OK handler is
     * empty, so pressing it only closes the dialog in the usual way, and no pressed callback runs.
     */
    fun show(value: xojostring) {
          val dialogBuilder = MaterialAlertDialogBuilder(mobileapplication.currentActivity() as Context)
          dialogBuilder.setMessage(value.toString())
          dialogBuilder.setPositiveButton("OK") {_, _ ->
          
          }
          var msgBox = dialogBuilder.create()
          msgBox.show()
      }
  }

  /**
   * The Char argument is ignored, so this behaves like the no-argument constructor.
   */
  constructor(c: Char) : this()

  fun invoke(): mobilemessagebox {
      return this
  }
  
  // Qualified so the companion's invoke(Any?) does not capture the call.
  @XojoIntrospection(OrigName = "Message", OrigType = "String")
  var message: xojostring = com.privora.android.invoke("")
                   @XojoIntrospection(OrigName = "Title", OrigType = "String")
                 var title: xojostring = com.privora.android.invoke("")
                   private var _buttons: xojoarray<xojostring>? = xojoarray()
                 

                      @XojoIntrospection(OrigName = "Handle", OrigType = "Ptr", CanWrite = false)
                      open val handle: Any?
                          get() {
                              // The builder is created on the first read and kept until Show
                              // builds its dialog; the next Show starts from a new builder.
                              if (_DialogBuilder == null) {
                                  _DialogBuilder = MaterialAlertDialogBuilder(mobileapplication.currentActivity() as Context)
                              }
                              return _DialogBuilder
                          }
                         private var _DialogBuilder: MaterialAlertDialogBuilder? = null
                    fun _setName(s: xojostring) {
           this._name = s
       }
                  
                 private var _name: xojostring = com.privora.android.invoke("")
                
                     // Reads return the name given through _setName; writes are stored separately.
                     @XojoIntrospection(OrigName = "Name", OrigType = "String")
                     override var name: xojostring = com.privora.android.invoke("")
           get() {
               return _name
           }
           set(value: xojostring) {
               field = value
           }
                   
      private var openingMethod: ((mobilemessagebox) -> Unit)? = null
      private var closingMethod: ((mobilemessagebox) -> Unit)? = null
       
               @XojoIntrospection(OrigName = "Buttons", OrigType = "String()")
         fun buttons(): xojoarray<xojostring>? {
             return _buttons
         }
         @XojoIntrospection(OrigName = "Buttons")
         fun buttons(b: xojoarray<xojostring>?) {
             _buttons = b
         }
                   /**
                    * Uses the companion dialog, so this instance's title, buttons and pressed
                    * callback play no part.
                    */
                   fun show(msg: xojostring) {
          Companion.show(msg)
      }    
       
        @XojoIntrospection(OrigName = "Show")
fun show(  
) {
               // A null buttons array raises nilobjectexception. An empty array returns before
               // handle is read, so no dialog or builder is created.
               var buttons = (buttons() ?: throw nilobjectexception())
               if (buttons.size() <= 0) return

               mobileapplication.currentActivity()
               
               // If handle was read before Show, anything set on that builder is kept and then
               // overwritten only by the title, message and button calls below.
               var dialogBuilder = this.handle as MaterialAlertDialogBuilder
               
               dialogBuilder.setTitle(title.toString())
               
               // Up to three buttons map onto the dialog's buttons; more become a list.
               if (buttons.size() <= 3) {
                   dialogBuilder.setMessage(message.toString())
                   
                   // The index passed on matches the array position: positive is 0, negative is 1,
                   // neutral is 2. With ["Yes","No"], pressing No calls the callback with 1.
                   dialogBuilder.setPositiveButton(buttons.get(0).toString()) {_, _ ->
                       pressedMethod(this, com.privora.android.invoke(0))
                   }
                   
                   if (buttons.size() >= 2) {
                       dialogBuilder.setNegativeButton(buttons.get(1).toString()) {_, _ ->
                               pressedMethod(this, com.privora.android.invoke(1))
                           }
                   }
                   if (buttons.size() >= 3) {
                       dialogBuilder.setNeutralButton(buttons.get(2).toString()) {_, _ ->
                               pressedMethod(this, com.privora.android.invoke(2))
                           }
                   }

               } else {
                   // With more than three entries the message is left unset and each entry becomes
                   // a list row. With four buttons, tapping the fourth row passes which = 3.
                   var arr = arrayOfNulls<String>(buttons.size().toInt())
                   for (i in 0..buttons.size().toInt() - 1) {
                       arr[i] = buttons.get(i).toString()
                   }

                   dialogBuilder.setItems(arr) {_, which ->
                       pressedMethod(this, com.privora.android.invoke(which))
                   }!!
               }
               
               var msgBox: AlertDialog = dialogBuilder.create()
               // Clearing the builder after create means the next handle read or Show builds a new
               // one from whatever activity is current at that point.
               _DialogBuilder = null
               msgBox.show()
        }
                 
  
  
  /**
   * Runs the stored closing callback and does nothing if none was hooked.
   */
  override fun _CallClosingEvent() {
      (closingMethod ?: return).invoke(this)
      }
    
  override fun _CallOpeningEvent() {
      (openingMethod ?: return).invoke(this)
      }
    
  /**
   * A callback that takes any mobilecontrol also accepts this class, so it can be stored as a
   * (mobilemessagebox) -> Unit.
   */
  override fun hook_closing(closing: (mobilecontrol) -> Unit) {
          this.closingMethod = closing
         }
          
        
  override fun hook_opening(opening: (mobilecontrol) -> Unit) {
          this.openingMethod = opening
         }
          
      open fun hook_pressed(pressed: (mobilemessagebox, xojonumber) -> Unit) {
        pressedMethod = pressed
    }
    
    
    /**
     * Starts as a no-op, so the button handlers can call it without a null check.
     */
    private var pressedMethod: (mobilemessagebox, xojonumber) -> Unit = ::dummy_pressed
    private fun dummy_pressed(me: mobilemessagebox, index: xojonumber) { }

}
