/*
 * Keeps the tool window's contents in order, with at most one selected, whose component alone
 * fills the panel that getComponent returns. Adding selects the new content when nothing is
 * selected; removing the selected one selects the first remaining content, or none. Listeners hear
 * each addition and removal together with the content's index.
 */
package com.jetbrains.rdserver.toolWindow

import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener
import com.intellij.util.ui.ComponentWithEmptyText
import com.intellij.util.ui.StatusText
import java.awt.BorderLayout
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent
import javax.swing.JPanel

/** The contents of a client's backend tool window; its component shows the selected one. */
class BackendContentManager(val toolWindow: BackendToolWindow) : ContentManager {
  private val contents = ArrayList<Content>()
  private val listeners = CopyOnWriteArrayList<ContentManagerListener>()
  private var selected: Content? = null

  private val panel = object : JPanel(BorderLayout()), ComponentWithEmptyText {
    private val emptyText = StatusText()

    override fun getEmptyText() = emptyText
  }

  override fun getComponent(): JComponent = panel

  override fun getSelectedContent(): Content? = selected

  override fun getContents(): Array<Content> = contents.toTypedArray()

  override fun addContent(content: Content) {
    contents.add(content)
    if (selected == null) select(content)
    // The index is the new content's, which is last: with two contents before, it is 2.
    listeners.forEach { it.contentAdded(ContentManagerEvent(this, content, contents.size - 1)) }
  }

  override fun removeContent(content: Content, dispose: Boolean): Boolean {
    val index = contents.indexOf(content)
    if (index < 0) return false
    contents.removeAt(index)
    // The selection moves before listeners hear of the removal; the event's index is where the
    // content used to be.
    if (selected == content) select(contents.firstOrNull())
    listeners.forEach { it.contentRemoved(ContentManagerEvent(this, content, index)) }
    return true
  }

  override fun addContentManagerListener(listener: ContentManagerListener) {
    listeners.add(listener)
  }

  private fun select(content: Content?) {
    selected = content
    panel.removeAll()
    content?.let { panel.add(it.component, BorderLayout.CENTER) }
  }

  override fun dispose() {
    // Iterates over a copy because removeContent changes contents; listeners still hear each
    // removal before they are dropped.
    contents.toList().forEach { removeContent(it, true) }
    listeners.clear()
  }
}
