/*
 * Feeds client input into a real backend window, then tries backend parts that may throw, then
 * converts Swing components for the client. Without a display, the window part only prints why it
 * is skipped and the rest still runs. Calls that may throw go through innermost inside step. The
 * printed reason is therefore the deepest cause in the chain, not its wrapper. The panel is
 * converted once, and its enabled state is read before and after a backend change.
 */
package example

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.service
import com.jetbrains.rd.ide.model.LxKeyEvent
import com.jetbrains.rd.ide.model.LxKeyEventType
import com.jetbrains.rd.ide.model.LxMouseEvent
import com.jetbrains.rd.ide.model.LxMouseEventType
import com.jetbrains.rd.ide.model.LxWindowEvent
import com.jetbrains.rd.ide.model.LxWindowEventType
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.util.UnattendedHostEventHelper
import com.jetbrains.rdserver.lux.util.createDirectTransferComponent
import com.jetbrains.rdserver.options.BackendRemoteSettingsService
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import java.awt.Dimension
import java.awt.GraphicsEnvironment
import java.awt.event.InputEvent
import java.awt.event.MouseEvent
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JFrame
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.SwingUtilities

/** Shows the innermost cause of a job's failure (a class that can't load stops with its string table's exception). */
private inline fun innermost(job: () -> Unit) {
  try {
    job()
  }
  catch (t: Throwable) {
    // generateSequence stops at the first null cause, so last() is the deepest one. A throwable
    // with no cause is rethrown as is.
    throw generateSequence(t) { it.cause }.last()
  }
}

/**
 * The client's input to a backend window, a component shown as it is (a Lux window, whose binding starts the flush
 * watchdog and the local Be controls), the remote settings of the client and its project, and Swing components
 * converted for the client.
 */
internal fun luxWindowsAndSettings(appSession: ClientAppSession, projectSession: ClientProjectSession, lifetime: Lifetime) {
  // A JFrame needs a display, so in headless mode only a note is printed.
  if (GraphicsEnvironment.isHeadless()) {
    println("lux: client input to a backend window: needs a display")
  }
  else {
    val frame = JFrame("backend window")
    val field = JTextField(10)
    val button = JButton("press")
    // The content pane uses BorderLayout, so 'North' and 'South' put the field above the button.
    frame.contentPane.add(field, "North")
    frame.contentPane.add(button, "South")
    // Packing and showing give the components sizes and screen positions, which the point
    // conversion below relies on.
    frame.pack()
    frame.isVisible = true
    step("lux: client input to a backend window") {
      // Point (5, 5) inside the button, translated into frame coordinates as the client's mouse
      // event would carry it.
      val onButton = SwingUtilities.convertPoint(button, 5, 5, frame)
      // A typed 'x' and a left-button press at that point. The print afterwards shows whether they
      // reached the field and the button.
      val events = listOf(LxKeyEvent(LxKeyEventType.Typed, 0, 'x'),
                          LxMouseEvent(LxMouseEventType.Pressed, onButton.x, onButton.y, MouseEvent.BUTTON1, 1, InputEvent.BUTTON1_DOWN_MASK))
      events.forEach { UnattendedHostEventHelper.convertAndDispatchLxEvent(appSession, it, frame) }
      println("text field: '${field.text}', button pressed: ${button.model.isPressed}")
    }
    step("lux: window focus from the client") {
      UnattendedHostEventHelper.convertAndDispatchLxEvent(appSession, LxWindowEvent(LxWindowEventType.GainedFocus), frame)
    }
    frame.dispose()
  }
  step("lux: a component shown as it is") { innermost { println(lifetime.createDirectTransferComponent(appSession, JPanel())) } }
  step("remote settings of the client") { innermost { appSession.service<BackendRemoteSettingsService>() } }
  step("remote settings of the project") { innermost { projectSession.service<BackendRemoteSettingsService>() } }

  val panel = JPanel()
  // Border, tooltip and preferred size are set so the converted control's tooltip, margin and
  // preferred size can be printed.
  panel.border = BorderFactory.createEmptyBorder(4, 8, 4, 8)
  panel.toolTipText = "options"
  panel.preferredSize = Dimension(200, 40)
  // One set of options in the POPUP context serves both conversions below.
  val popupOptions = TrackOptions(appSession, conversionContext = BeConversionContext.POPUP)
  step("convert a panel for a popup") {
    val control = toBeModel(panel, popupOptions, lifetime)
    println("$control: tooltip ${control.tooltip.value}, margin ${control.margin.valueOrNull}, preferred ${control.preferredSize.valueOrNull}")
    // Disabled only after conversion, so the print shows whether the client's control follows a
    // backend change.
    panel.isEnabled = false
    println("disabled on the backend, enabled for the client: ${control.enabled.value}")
  }
  step("convert a combo box") { innermost { println(toBeModel(JComboBox(arrayOf("a", "b")), popupOptions, lifetime)) } }
}
