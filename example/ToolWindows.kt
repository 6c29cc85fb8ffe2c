/*
 * Takes a tool window through registration, show, activation, hiding and removal on the client's
 * tool window manager, printing its model state along the way. It then renders one list row with a
 * renderer made under the client's id and one made without it. Last, it asks the mode provider for
 * extraction modes of no window and of Build. The manager and the client's renderer are obtained
 * inside ClientId.withClientId so they belong to the client.
 */
package example

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.Content
import com.intellij.ui.dsl.listCellRenderer.listCellRenderer
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolWindowPosition
import com.jetbrains.ide.model.uiautomation.BeToolWindowTitle
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rdserver.toolWindow.BackendServerToolWindowManager
import com.jetbrains.rdserver.toolWindow.BackendToolWindowModeProvider
import java.awt.Container
import java.awt.image.BufferedImage
import javax.swing.ImageIcon
import javax.swing.JLabel
import javax.swing.JList

/** A client's tool window shown, activated, hidden and removed; a list row rendered for the client; extraction modes. */
internal fun toolWindows(session: ClientProjectSession) {
  val factory = object : ToolWindowFactory {
    override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
      // Content is made only when the manager asks the factory, and it holds one label.
      toolWindow.contentManager.addContent(Content(JLabel("build output"), "Build"))
    }
  }
  // Obtained under the client's id. The cast expects the backend server manager and throws
  // otherwise.
  val manager = ClientId.withClientId(session.clientId) { ToolWindowManager.getInstance(session.project) } as BackendServerToolWindowManager
  val model = BeToolWindow(BeToolWindowPosition.Bottom, BeToolWindowTitle(Property("Build")))
  val toolWindow = manager.registerToolWindow("Build", model, factory)
  toolWindow.show(null)
  // A blank 16x16 image, whose width and height the icon model print reads back.
  toolWindow.setIcon(ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)))
  println("tool window ${toolWindow.id} at ${toolWindow.anchor}: ${model.state.valueOrNull}, title ${toolWindow.title}, " +
          "icon model ${toolWindow.getIconModel()?.let { "${it.width}x${it.height}" }}")
  toolWindow.activate(null, true, false)
  println("active: ${toolWindow.isActive}")
  toolWindow.hide(null)
  println("after hide: ${model.state.valueOrNull}, active: ${toolWindow.isActive}")
  toolWindow.remove()
  // After remove, the manager should no longer find Build, and the window itself reports whether
  // it is disposed.
  println("removed: ${manager.getToolWindow("Build") == null}, disposed: ${toolWindow.isDisposed}")

  // Made under the client's id. The cast below treats its component as a container of labels.
  val renderer = ClientId.withClientId(session.clientId) { listCellRenderer<String> { text(value) } }
  val row = renderer.getListCellRendererComponent(JList(arrayOf("main.kt")), "main.kt", 0, false, false) as Container
  // Made without a client id, for comparison. The print casts its component to a single JLabel.
  val hostRow = listCellRenderer<String> { text(value) }.getListCellRendererComponent(JList(arrayOf("main.kt")), "main.kt", 0, false, false)
  println("client's list row (${renderer.javaClass.simpleName}): ${row.components.map { (it as JLabel).text }}; " +
          "the host's: ${hostRow.javaClass.simpleName} ${(hostRow as JLabel).text}")

  println("extraction mode of no tool window: ${BackendToolWindowModeProvider.getBackendToolWindowMode(null, session)}")
  // Build was removed above, so this asks about an id the manager no longer has.
  println("extraction mode of Build: ${BackendToolWindowModeProvider.getBackendToolWindowMode("Build", session)}")
}
