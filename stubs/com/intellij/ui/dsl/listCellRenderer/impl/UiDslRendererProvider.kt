// Stand-in for the host IDE's providers of UI-DSL list cell renderers.
package com.intellij.ui.dsl.listCellRenderer.impl

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.ui.dsl.listCellRenderer.LcrRow
import javax.swing.ListCellRenderer

interface UiDslRendererProvider {
  fun <T : Any?> getLcrRenderer(renderContent: LcrRow<T>.() -> Unit): ListCellRenderer<T>

  companion object {
    val EP_NAME = ExtensionPointName<UiDslRendererProvider>("com.intellij.uiDslRendererProvider")
  }
}
