// Stand-in for the host IDE's per-client editor manager: the editors the host opens for one client session.
package com.intellij.openapi.editor

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.impl.MarkupModelImpl
import com.intellij.openapi.editor.markup.MarkupModel
import com.intellij.openapi.util.UserDataHolderBase
import javax.swing.JComponent
import javax.swing.JPanel
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ClientEditorManager private constructor(private val session: ClientAppSession) {
  private val openEditors = CopyOnWriteArrayList<Editor>()

  val editors: List<Editor> get() = openEditors.filterNot { it.isDisposed }

  fun createEditor(document: Document): Editor = ClientEditor(document).also { openEditors.add(it) }

  private class ClientEditor(private val document: Document) : UserDataHolderBase(), Editor {
    private val caretModel = CaretModel()
    private val markupModel = MarkupModelImpl()

    override fun getDocument() = document
    override fun getCaretModel() = caretModel
    override fun getMarkupModel(): MarkupModel = markupModel
    /**
     * Editors here never report disposal, unlike the host IDE's, so editors lists every editor
     * created through this manager.
     */
    override fun isDisposed() = false

    private val contentComponent = JPanel()

    override fun getContentComponent(): JComponent = contentComponent

    // Nothing is folded or soft-wrapped here, so the visual position is the logical one.
    override fun visualToLogicalPosition(visiblePos: VisualPosition) = LogicalPosition(visiblePos.line, visiblePos.column, visiblePos.leansRight)
  }

  companion object {
    private val managers = WeakHashMap<ClientAppSession, ClientEditorManager>()

    @JvmStatic
    fun getInstance(session: ClientAppSession): ClientEditorManager =
      synchronized(managers) { managers.getOrPut(session) { ClientEditorManager(session) } }

    @JvmStatic
    fun getClientId(editor: Editor): ClientId? =
      synchronized(managers) { managers.values.firstOrNull { editor in it.openEditors }?.session?.clientId }
  }
}
