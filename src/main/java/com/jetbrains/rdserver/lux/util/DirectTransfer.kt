package com.jetbrains.rdserver.lux.util

import com.intellij.ide.DataManager
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLuxPanel
import com.jetbrains.rd.ide.model.LxPanel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.jetbrains.rdserver.lux.services.LuxHostService
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Window
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JPanel

/** Marks the root of a component that is transferred to the client directly (as a Lux window), not converted. */
internal const val DIRECT_TRANSFER_ROOT_KEY = "DirectTransferRoot"

/** Whether the component or one of its ancestors is transferred to the client directly. */
val Component.isUnderDirectTransfer: Boolean
  get() = generateSequence(this) { it.parent }.any { (it as? JComponent)?.getClientProperty(DIRECT_TRANSFER_ROOT_KEY) == true }

/**
 * Shows [component] to the client of [session] as it is, for this lifetime: the component, marked as the root of a
 * direct transfer, goes into a dialog of its own (whose data context is [dataContextPanel]'s, when given), which a
 * Lux panel shows on the client; the control returned holds that panel.
 */
fun Lifetime.createDirectTransferComponent(session: ClientAppSession, component: Component,
                                           dataContextPanel: JComponent? = null): BeControl {
  (component as? JComponent)?.putClientProperty(DIRECT_TRANSFER_ROOT_KEY, true)
  val content = JPanel(BorderLayout())
  content.add(component, BorderLayout.CENTER)
  if (dataContextPanel != null) {
    DataManager.registerDataProvider(content) { dataId -> DataManager.getDataProvider(dataContextPanel)?.getData(dataId) }
  }
  val dialog = JDialog()
  dialog.contentPane.add(content)
  dialog.pack()

  val model = LxPanel("direct transfer of ${component.javaClass.simpleName} to ${session.clientId.value}")
  val adapter = DirectTransferAdapter(this, model, dialog)
  adapter.lifetime.onTermination { dialog.dispose() }
  adapter.bindTo(LuxHostService.getInstance().getConnection(session))
  adapter.setVisible(true)
  return BeLuxPanel(model)
}

private class DirectTransferAdapter(lifetime: Lifetime, model: LxPanel, window: Window) : LuxComponentAdapter(lifetime, model, window)
