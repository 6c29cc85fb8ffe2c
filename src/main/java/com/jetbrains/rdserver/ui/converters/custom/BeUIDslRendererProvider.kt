/*
 * Chooses a list cell renderer for UI DSL row content: remote clients get a
 * BeUIDslListRowRenderer, while local callers fall back to the default provider's renderer.
 */
package com.jetbrains.rdserver.ui.converters.custom

import com.intellij.codeWithMe.ClientId
import com.intellij.ui.dsl.listCellRenderer.LcrRow
import com.intellij.ui.dsl.listCellRenderer.impl.DefaultUiDslRendererProvider
import javax.swing.ListCellRenderer

class BeUIDslRendererProvider: DefaultUiDslRendererProvider() {
  override fun <T : Any?> getLcrRenderer(renderContent: LcrRow<T>.() -> Unit): ListCellRenderer<T> {
    // Decided on each call from the ClientId current at that moment, not once per provider.
    if (!isApplicable()) {
      return super.getLcrRenderer(renderContent)
    }
    return BeUIDslListRowRenderer(renderContent)
  }

  // The custom renderer is only used for remote clients
  private fun isApplicable(): Boolean = !ClientId.isCurrentlyUnderLocalId
}
