// Stand-in for the host IDE's own UI-DSL list cell renderer: the row drawn as one label, its texts joined and its
// first icon, in the list's selection colours when selected.
package com.intellij.ui.dsl.listCellRenderer.impl

import com.intellij.ui.dsl.listCellRenderer.LcrRow
import javax.swing.Icon
import javax.swing.JLabel
import javax.swing.ListCellRenderer

open class DefaultUiDslRendererProvider : UiDslRendererProvider {
  override fun <T : Any?> getLcrRenderer(renderContent: LcrRow<T>.() -> Unit): ListCellRenderer<T> =
    ListCellRenderer { list, value, index, selected, _ ->
      val texts = ArrayList<String>()
      var firstIcon: Icon? = null
      object : LcrRow<T> {
        override val value = value
        override val index = index
        override val selected = selected

        override fun icon(icon: Icon) {
          if (firstIcon == null) firstIcon = icon
        }

        override fun text(text: String) {
          texts.add(text)
        }
      }.renderContent()
      JLabel(texts.joinToString(" "), firstIcon, JLabel.LEADING).apply {
        isOpaque = true
        background = if (selected) list.selectionBackground else list.background
        foreground = if (selected) list.selectionForeground else list.foreground
      }
    }
}
