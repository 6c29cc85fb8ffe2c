package com.jetbrains.rdserver.toolWindow

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolWindowState
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.util.concurrent.ConcurrentHashMap

/**
 * The tool-window manager of a client's project session: it creates the client's backend tool windows from their
 * models and shows, hides and activates them by setting their models' state.
 */
class BackendServerToolWindowManager(private val session: ClientProjectSession) : ToolWindowManager(), Disposable {
  private val lifetime = LifetimeDefinition()
  private val toolWindows = ConcurrentHashMap<String, Registered>()

  private class Registered(val toolWindow: BackendToolWindow, val model: BeToolWindow, val lifetime: LifetimeDefinition)

  @Volatile
  private var activeId: String? = null

  /** Creates the client's tool window [id] from its [model] and initialises it through its [factory]. */
  fun registerToolWindow(id: String, model: BeToolWindow, factory: ToolWindowFactory?): BackendToolWindow {
    val windowLifetime = lifetime.createNested()
    val toolWindow = BackendToolWindow(id, session, model, factory, windowLifetime)
    toolWindows[id] = Registered(toolWindow, model, windowLifetime)
    toolWindow.init()
    return toolWindow
  }

  override fun getToolWindow(id: String?): BackendToolWindow? = toolWindows[id]?.toolWindow

  fun showToolWindow(id: String) {
    val registered = toolWindows[id] ?: return
    registered.toolWindow.createContentIfNeeded()
    registered.model.state.set(BeToolWindowState.Visible)
  }

  fun hideToolWindow(id: String, hideSide: Boolean) {
    toolWindows[id]?.model?.state?.set(BeToolWindowState.Hidden)
    if (activeId == id) activeId = null
  }

  fun activateToolWindow(id: String, runnable: Runnable?, autoFocusContents: Boolean) {
    if (getToolWindow(id) == null) return
    showToolWindow(id)
    activeId = id
    runnable?.let { ApplicationManager.getApplication().invokeLater(it) }
  }

  fun isActiveToolWindow(id: String): Boolean = activeId == id

  fun unregisterToolWindow(id: String) {
    hideToolWindow(id, false)
    val registered = toolWindows.remove(id) ?: return
    registered.lifetime.terminate()
    Disposer.dispose(registered.toolWindow.disposable)
  }

  /** The host's own tool window of this id (the project's manager for the host itself), if there is one. */
  fun getHostToolWindow(id: String): ToolWindow? =
    session.project.getService(ToolWindowManager::class.java)?.getToolWindow(id)

  override fun dispose() {
    toolWindows.keys.toList().forEach { unregisterToolWindow(it) }
    lifetime.terminate()
  }
}
