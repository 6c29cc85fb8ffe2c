// Stand-in for the host platform's document synchronizer that sends a document's changes through a patch engine.
package com.jetbrains.rd.ide.document

import com.intellij.openapi.editor.Document
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdDocumentText
import com.jetbrains.rd.ide.requests.PatchEngine

class PatchEngineDocumentSynchronizer(
  override val document: Document,
  private val documentId: RdDocumentId,
  private val engine: PatchEngine,
) : DocumentSynchronizer {
  /** Adds the document's whole text to the engine's open session. */
  fun sendInitialTextChange() {
    val session = checkNotNull(engine.currentSession) { "No patch session is open" }
    session.add(RdDocumentText(documentId, document.text))
  }
}
