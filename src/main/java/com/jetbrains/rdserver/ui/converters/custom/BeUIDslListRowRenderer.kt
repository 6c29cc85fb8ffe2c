package com.jetbrains.rdserver.ui.converters.custom

import com.intellij.ui.dsl.listCellRenderer.LcrRow
import java.awt.Component
import java.awt.FlowLayout
import javax.swing.Icon
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.ListCellRenderer

/**
 * Renders a UI-DSL list row for a remote client: each text and icon the row puts becomes a label of its own, in
 * order, so that the row converts into the client's controls cell by cell.
 */
class BeUIDslListRowRenderer<T>(private val renderContent: LcrRow<T>.() -> Unit) : ListCellRenderer<T> {
  override fun getListCellRendererComponent(list: JList<out T>, value: T, index: Int, isSelected: Boolean,
                                            cellHasFocus: Boolean): Component {
    val row = JPanel(FlowLayout(FlowLayout.LEADING, 0, 0))
    row.isOpaque = true
    row.background = if (isSelected) list.selectionBackground else list.background
    val foreground = if (isSelected) list.selectionForeground else list.foreground
    val cells = object : LcrRow<T> {
      override val value = value
      override val index = index
      override val selected = isSelected

      override fun icon(icon: Icon) {
        row.add(JLabel(icon))
      }

      override fun text(text: String) {
        row.add(JLabel(text).also { it.foreground = foreground })
      }
    }
    cells.renderContent()
    return row
  }
}
