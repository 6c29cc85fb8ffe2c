// Stand-in for the host platform's conversions of a client's Lux input events into AWT events for a backend window:
// key and input-method events go to the window's focus owner, mouse events to the window (which hands them on to
// the component under the point) or, when asked, straight to the deepest component there; a drag carries the
// buttons of the press it continues. The client's id is the one the caller dispatches under.
package com.jetbrains.rd.platform.codeWithMe.lux.util

import com.intellij.codeWithMe.ClientId
import com.jetbrains.rd.ide.model.LxInputMethodEvent
import com.jetbrains.rd.ide.model.LxKeyEvent
import com.jetbrains.rd.ide.model.LxKeyEventType
import com.jetbrains.rd.ide.model.LxMouseEvent
import com.jetbrains.rd.ide.model.LxMouseEventBase
import com.jetbrains.rd.ide.model.LxMouseEventType
import com.jetbrains.rd.ide.model.LxWindowEvent
import com.jetbrains.rd.ide.model.LxWindowEventType
import com.jetbrains.rd.ide.model.LxWindowRef
import java.awt.AWTEvent
import java.awt.Component
import java.awt.Window
import java.awt.event.InputMethodEvent
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import java.awt.event.WindowEvent
import java.text.AttributedString
import javax.swing.SwingUtilities

private fun Window.inputTarget(): Component = focusOwner ?: mostRecentFocusOwner ?: this

@Suppress("UNUSED_PARAMETER")
fun fromLx(event: LxKeyEvent, clientId: ClientId, target: Window): AWTEvent {
  val id = when (event.type) {
    LxKeyEventType.Pressed -> KeyEvent.KEY_PRESSED
    LxKeyEventType.Released -> KeyEvent.KEY_RELEASED
    LxKeyEventType.Typed -> KeyEvent.KEY_TYPED
  }
  val keyCode = if (event.type == LxKeyEventType.Typed) KeyEvent.VK_UNDEFINED else event.keyCode
  return KeyEvent(target.inputTarget(), id, System.currentTimeMillis(), event.modifiers, keyCode, event.keyChar)
}

@Suppress("UNUSED_PARAMETER")
fun fromLx(event: LxMouseEventBase, clientId: ClientId, target: Window, deepest: Boolean, refEvent: MouseEvent?): AWTEvent {
  val mouse = event as? LxMouseEvent ?: error("Unknown mouse event $event")
  val id = when (mouse.type) {
    LxMouseEventType.Pressed -> MouseEvent.MOUSE_PRESSED
    LxMouseEventType.Released -> MouseEvent.MOUSE_RELEASED
    LxMouseEventType.Clicked -> MouseEvent.MOUSE_CLICKED
    LxMouseEventType.Moved -> MouseEvent.MOUSE_MOVED
    LxMouseEventType.Dragged -> MouseEvent.MOUSE_DRAGGED
    LxMouseEventType.Entered -> MouseEvent.MOUSE_ENTERED
    LxMouseEventType.Exited -> MouseEvent.MOUSE_EXITED
  }
  val continued = refEvent?.takeIf { mouse.type == LxMouseEventType.Dragged }
  val modifiers = mouse.modifiers or (continued?.modifiersEx ?: 0)
  val button = if (continued != null && mouse.button == MouseEvent.NOBUTTON) continued.button else mouse.button
  val source = if (deepest) SwingUtilities.getDeepestComponentAt(target, mouse.x, mouse.y) ?: target else target
  val point = SwingUtilities.convertPoint(target, mouse.x, mouse.y, source)
  return MouseEvent(source, id, System.currentTimeMillis(), modifiers, point.x, point.y, mouse.clickCount,
                    false, button)
}

@Suppress("UNUSED_PARAMETER")
fun fromLx(event: LxInputMethodEvent, clientId: ClientId, target: Window): AWTEvent =
  InputMethodEvent(target.inputTarget(), InputMethodEvent.INPUT_METHOD_TEXT_CHANGED,
                   AttributedString(event.text).iterator, event.committedCharacterCount, null, null)

@Suppress("UNUSED_PARAMETER")
fun fromLx(event: LxWindowEvent, clientId: ClientId, target: Window, resolve: (LxWindowRef?) -> Window?): AWTEvent {
  val id = when (event.type) {
    LxWindowEventType.GainedFocus -> WindowEvent.WINDOW_GAINED_FOCUS
    LxWindowEventType.LostFocus -> WindowEvent.WINDOW_LOST_FOCUS
    LxWindowEventType.Activated -> WindowEvent.WINDOW_ACTIVATED
    LxWindowEventType.Deactivated -> WindowEvent.WINDOW_DEACTIVATED
  }
  return WindowEvent(target, id, resolve(event.opposite))
}
