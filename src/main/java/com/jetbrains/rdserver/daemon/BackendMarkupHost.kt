package com.jetbrains.rdserver.daemon

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.project.Project
import com.jetbrains.rdserver.document.toRdDocumentId
import com.jetbrains.rdserver.editors.BackendEditorHost
import com.jetbrains.rdserver.requests.getEngine

/** The markup a client session is sent: a contributor for each document's markup in a project and for each editor's own. */
class BackendMarkupHost(private val session: ClientAppSession) {
  private val contributors = HashMap<Any, BackendMarkupModelContributor>()

  fun getContributor(document: Document, project: Project): BackendMarkupModelContributor? = synchronized(contributors) {
    contributors.getOrPut(document to project) {
      val markupModel = DocumentMarkupModel.forDocument(document, project, true)!!
      BackendMarkupModelContributor(markupModel, document.toRdDocumentId(session), null, session.getEngine())
    }
  }

  /** The contributor of an editor's own markup, or null for an editor the client isn't shown. */
  fun getContributor(editor: Editor): BackendMarkupModelContributor? {
    val textControlId = BackendEditorHost.textControlIdForSession(editor, session) ?: return null
    return synchronized(contributors) {
      contributors.getOrPut(editor) {
        BackendMarkupModelContributor(editor.markupModel, textControlId.documentId, textControlId, session.getEngine())
      }
    }
  }

  companion object {
    fun getInstance(session: ClientAppSession): BackendMarkupHost = session.service()
  }
}
