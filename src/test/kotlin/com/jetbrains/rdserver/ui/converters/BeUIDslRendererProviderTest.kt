/*
 * Checks that listCellRenderer, when called while a remote client id is current, returns a
 * BeUIDslListRowRenderer that lays out a row as one JLabel per cell. When called without that
 * client id, it returns a different renderer.
 */
package com.jetbrains.rdserver.ui.converters

import com.intellij.codeWithMe.ClientId
import com.intellij.ui.dsl.listCellRenderer.listCellRenderer
import com.jetbrains.rdserver.ui.converters.custom.BeUIDslListRowRenderer
import java.awt.Container
import java.awt.image.BufferedImage
import javax.swing.ImageIcon
import javax.swing.JLabel
import javax.swing.JList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BeUIDslRendererProviderTest {
  @Test
  fun `a remote client's list rows are rendered cell by cell, the host's by the default renderer`() {
    val icon = ImageIcon(BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB))
    // Three cells: an icon, the value and the row index.
    val render: com.intellij.ui.dsl.listCellRenderer.LcrRow<String>.() -> Unit = { icon(icon); text(value); text("#$index") }
    val remote = ClientId.withClientId(ClientId("remote")) { listCellRenderer(render) }
    assertTrue(remote is BeUIDslListRowRenderer)
    val list = JList(arrayOf("a", "b"))
    val row = remote.getListCellRendererComponent(list, "b", 1, true, false) as Container
    val labels = row.components.map { it as JLabel }
    // The icon cell is a label with an icon and no text, and "#1" is the index of b.
    assertEquals(listOf(null, "b", "#1"), labels.map { it.text })
    assertNotNull(labels[0].icon)
    // The row was rendered as selected, so it takes the list's selection background.
    assertEquals(list.selectionBackground, row.background)
    assertFalse(listCellRenderer(render) is BeUIDslListRowRenderer)
  }
}
