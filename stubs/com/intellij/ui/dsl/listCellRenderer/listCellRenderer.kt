// Stand-in for the host IDE's UI-DSL list cell renderer builder: the first renderer provider that plugin.xml
// registers makes the renderer, else the default one.
package com.intellij.ui.dsl.listCellRenderer

import com.intellij.ui.dsl.listCellRenderer.impl.DefaultUiDslRendererProvider
import com.intellij.ui.dsl.listCellRenderer.impl.UiDslRendererProvider
import javax.swing.ListCellRenderer

fun <T> listCellRenderer(renderContent: LcrRow<T>.() -> Unit): ListCellRenderer<T> =
  (UiDslRendererProvider.EP_NAME.extensionList.firstOrNull() ?: DefaultUiDslRendererProvider()).getLcrRenderer(renderContent)
