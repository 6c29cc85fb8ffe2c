/*
 * Tests the backend tool window manager that each client gets for a project. A tool window is
 * registered with a BeToolWindow model, then shown, activated, hidden, made unavailable and
 * removed, and each step is mirrored into the model's state. Two controller sessions, a and b,
 * share the project, and manager(index) fetches the manager under that session's client id. The
 * Factory records which client was current whenever it builds content. That lets the tests check
 * that content is built lazily, once, and for the tool window's own client.
 */
package com.jetbrains.rdserver.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.Content
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolWindowPosition
import com.jetbrains.ide.model.uiautomation.BeToolWindowState
import com.jetbrains.ide.model.uiautomation.BeToolWindowTitle
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import com.jetbrains.rdserver.core.RemoteProjectSessionImpl
import java.awt.Color
import java.awt.image.BufferedImage
import javax.swing.ImageIcon
import javax.swing.JLabel
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BackendToolWindowTest {
  private val lifetime = LifetimeDefinition()
  private val project = Project("test")
  /**
   * Two controller clients on the same project, disposed together with their app sessions in
   * tearDown.
   */
  private val sessions = listOf("a", "b").map { name ->
    RemoteProjectSessionImpl(RemoteAppSessionImpl(ClientId(name), ClientType.CONTROLLER, Protocol(name, lifetime)), project)
  }

  private class Factory(val available: Boolean = true) : ToolWindowFactory {
    /**
     * The current client id at each createToolWindowContent call, so the list's size counts how
     * often content was built.
     */
    val contentClients = ArrayList<ClientId>()

    override fun shouldBeAvailable(project: Project) = available

    override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
      contentClients.add(ClientId.current)
      toolWindow.contentManager.addContent(Content(JLabel("output"), "Tab"))
    }
  }

  /**
   * The manager is looked up while the given client is current, so each index yields that client's
   * manager.
   */
  private fun manager(index: Int) =
    ClientId.withClientId(sessions[index].clientId) { ToolWindowManager.getInstance(project) } as BackendServerToolWindowManager

  /**
   * Each call makes a fresh model, because the tests read its state.
   */
  private fun model() = BeToolWindow(BeToolWindowPosition.Bottom, BeToolWindowTitle(Property("Stripe")))

  @AfterEach
  fun tearDown() {
    sessions.forEach { it.dispose(); it.appSession.dispose() }
    lifetime.terminate()
  }

  @Test
  fun `a client's tool window is shown, activated, hidden and removed through its manager`() {
    val model = model()
    val manager = manager(0)
    val toolWindow = manager.registerToolWindow("Build", model, Factory())
    toolWindow.show(null)
    assertEquals(BeToolWindowState.Visible, model.state.valueOrNull)
    assertEquals("Tab", toolWindow.title)
    // The title comes from the content tab and the stripe title from the model.
    assertEquals("Stripe", toolWindow.stripeTitle)
    toolWindow.activate(null, true, false)
    assertTrue(toolWindow.isActive)
    toolWindow.setIcon(ImageIcon(BufferedImage(2, 3, BufferedImage.TYPE_INT_ARGB).apply { setRGB(1, 2, Color.RED.rgb) }))
    val icon = toolWindow.getIconModel()!!
    // With rows 2 pixels wide, pixel (1, 2) lands at index 2 * 2 + 1 = 5 of the converted icon.
    assertEquals(listOf(2, 3, Color.RED.rgb), listOf(icon.width, icon.height, icon.pixels[5]))
    toolWindow.hide(null)
    assertEquals(BeToolWindowState.Hidden, model.state.valueOrNull)
    assertFalse(toolWindow.isActive)
    toolWindow.remove()
    assertNull(manager.getToolWindow("Build"))
    assertTrue(toolWindow.isDisposed)
  }

  @Test
  fun `content is made once, on demand`() {
    val factory = Factory()
    val toolWindow = manager(0).registerToolWindow("Build", model(), factory)
    // No content exists right after registration.
    assertNull(toolWindow.contentManagerIfCreated)
    toolWindow.show(null)
    // Reading the title also needs content, yet the factory still runs only once.
    toolWindow.title
    toolWindow.show(null)
    assertEquals(1, factory.contentClients.size)
    assertEquals(1, toolWindow.contentManager.contents.size)
  }

  @Test
  fun `a tool window its factory or a caller makes unavailable is hidden`() {
    assertFalse(manager(0).registerToolWindow("Off", model(), Factory(available = false)).isAvailable)
    val model = model()
    val toolWindow = manager(0).registerToolWindow("Build", model, Factory())
    toolWindow.show(null)
    // Turning availability off while the tool window is shown hides it in its model.
    ClientId.withClientId(sessions[0].clientId) { toolWindow.isAvailable = false }
    assertEquals(BeToolWindowState.Hidden, model.state.valueOrNull)
  }

  @Test
  fun `the manager calls carry the tool window's client, whichever client is current`() {
    val models = listOf(model(), model())
    val factory = Factory()
    val toolWindow = manager(0).registerToolWindow("Build", models[0], factory)
    manager(1).registerToolWindow("Build", models[1], Factory())
    // The tool window is shown while client b is current, yet only a's model changes and a's
    // client builds the content.
    ClientId.withClientId(sessions[1].clientId) { toolWindow.show(null) }
    assertEquals(BeToolWindowState.Visible, models[0].state.valueOrNull)
    assertNull(models[1].state.valueOrNull)
    assertEquals(listOf(sessions[0].clientId), factory.contentClients)
    toolWindow.activate(null, true, false)
    assertTrue(manager(0).isActiveToolWindow("Build"))
    // Activation is tracked per manager, so b's manager does not see a's tool window as active.
    assertFalse(manager(1).isActiveToolWindow("Build"))
  }
}
