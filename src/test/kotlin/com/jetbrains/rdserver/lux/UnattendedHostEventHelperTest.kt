/*
 * Checks that convertAndDispatchLxEvent turns a client's key, mouse and input-method events into
 * AWT events on a real backend window and returns the dispatched event. show builds a visible
 * frame with its components stacked top to bottom. It records each frame so tearDown can dispose
 * them all on the EDT before the session and lifetime end. The tests run on the EDT because Swing
 * components are used there. The class runs only where DISPLAY is set.
 */
package com.jetbrains.rdserver.lux

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.editor.impl.EditorImpl
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.ide.model.LxInputMethodEvent
import com.jetbrains.rd.ide.model.LxKeyEvent
import com.jetbrains.rd.ide.model.LxKeyEventType
import com.jetbrains.rd.ide.model.LxMouseEvent
import com.jetbrains.rd.ide.model.LxMouseEventType
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import com.jetbrains.rdserver.lux.util.UnattendedHostEventHelper
import java.awt.Component
import java.awt.event.InputEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.BoxLayout
import javax.swing.JFrame
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.SwingUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Tag
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable

/** A client's input events dispatched to a real backend window (these tests need a display). */
@Tag("display")
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class UnattendedHostEventHelperTest {
  private val lifetime = LifetimeDefinition()
  private val session = RemoteAppSessionImpl(ClientId("client-under-test"), ClientType.CONTROLLER, Protocol("client", lifetime))
  private val frames = ArrayList<JFrame>()

  @AfterEach
  fun tearDown() {
    runBlocking(Dispatchers.EDT) { frames.forEach { it.dispose() } }
    session.dispose()
    lifetime.terminate()
  }

  /**
   * pack sizes the frame to the components' preferred sizes, which gives the panel its 100 by 50
   * area for the mouse test.
   */
  private fun show(vararg components: Component): JFrame = JFrame("backend window").also { frame ->
    frame.contentPane.layout = BoxLayout(frame.contentPane, BoxLayout.Y_AXIS)
    components.forEach { frame.contentPane.add(it) }
    frame.pack()
    frame.isVisible = true
    frames.add(frame)
  }

  @Test
  fun `a client's key and mouse events reach the components of the backend window`() = runBlocking(Dispatchers.EDT) {
    val field = JTextField(10)
    val pressedAt = ArrayList<MouseEvent>()
    val panel = JPanel().apply {
      preferredSize = java.awt.Dimension(100, 50)
      addMouseListener(object : MouseAdapter() {
        override fun mousePressed(e: MouseEvent) {
          pressedAt.add(e)
        }
      })
    }
    val frame = show(field, panel)

    // The returned event has the text field as its source, and the typed character ends up in the
    // field's text.
    val typed = UnattendedHostEventHelper.convertAndDispatchLxEvent(session, LxKeyEvent(LxKeyEventType.Typed, 0, 'q'), frame)
    assertSame(field, typed?.source)
    assertEquals("q", field.text)

    // The event carries frame coordinates, so panel point 7,9 is converted into the frame first.
    // The listener then receives 7,9 again, so the helper maps the point back into the component
    // under it.
    val point = SwingUtilities.convertPoint(panel, 7, 9, frame)
    val press = LxMouseEvent(LxMouseEventType.Pressed, point.x, point.y, MouseEvent.BUTTON1, 1, InputEvent.BUTTON1_DOWN_MASK)
    val pressed = UnattendedHostEventHelper.convertAndDispatchLxEvent(session, press, frame)
    assertEquals(MouseEvent.MOUSE_PRESSED, pressed?.id)
    assertEquals(listOf(7 to 9), pressedAt.map { it.x to it.y })
  }

  @Test
  fun `an input-method event may first select the character before the caret of an editor`() = runBlocking(Dispatchers.EDT) {
    val editor = EditorImpl("abc")
    val frame = show(editor.component)

    // Caret 3 sits after "c". With selectPreviousCharacter false nothing is selected. With true
    // the selection is 2..3, the character before the caret.
    editor.caretModel.moveToOffset(3)
    UnattendedHostEventHelper.convertAndDispatchLxEvent(session, LxInputMethodEvent("é", 1, selectPreviousCharacter = false), frame)
    assertEquals(0 to 0, editor.selectionModel.run { selectionStart to selectionEnd })

    UnattendedHostEventHelper.convertAndDispatchLxEvent(session, LxInputMethodEvent("é", 1, selectPreviousCharacter = true), frame)
    assertEquals(2 to 3, editor.selectionModel.run { selectionStart to selectionEnd })

    // A new editor keeps its caret at 0, so there is no previous character and the selection stays
    // empty.
    val atStart = EditorImpl("abc")
    UnattendedHostEventHelper.convertAndDispatchLxEvent(session, LxInputMethodEvent("é", 1, selectPreviousCharacter = true), show(atStart.component))
    assertEquals(0 to 0, atStart.selectionModel.run { selectionStart to selectionEnd })
  }

  @Test
  fun `an input-method event that selects the character before the caret replaces it in a text component`() =
    runBlocking(Dispatchers.EDT) {
      val field = JTextField("cafe", 10)
      val frame = show(field)
      // Caret 4 sits after the final "e". The event selects that "e", and the composed "é"
      // replaces it, giving "café".
      field.caretPosition = 4

      UnattendedHostEventHelper.convertAndDispatchLxEvent(session, LxInputMethodEvent("é", 1, selectPreviousCharacter = true), frame)
      assertEquals("café", field.text)

      // At offset 0 there is nothing before the caret to select, so "x" is inserted in front of
      // the text.
      field.caretPosition = 0
      UnattendedHostEventHelper.convertAndDispatchLxEvent(session, LxInputMethodEvent("x", 1, selectPreviousCharacter = true), frame)
      assertEquals("xcafé", field.text)
    }
}
