package com.jetbrains.rdserver.daemon

import com.intellij.openapi.editor.markup.MarkupModel
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdHighlighter
import com.jetbrains.rd.ide.model.RdMarkupState
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.requests.PatchEngine
import com.jetbrains.rdserver.daemon.syntax.textAttributesKeys

/** Sends a client one markup model: a document's (no [textControlId]) or one editor's own. */
class BackendMarkupModelContributor(
  private val markupModel: MarkupModel,
  private val documentId: RdDocumentId,
  private val textControlId: TextControlId?,
  private val engine: PatchEngine,
) {
  /** Sends every highlighter of the model again, for a client whose editors' states were sent anew. */
  fun recoverMarkupState() {
    val highlighters = markupModel.allHighlighters.map { highlighter ->
      RdHighlighter(highlighter.startOffset, highlighter.endOffset, highlighter.textAttributesKeys.orEmpty().map { it.externalName })
    }
    engine.openAccumulatingSession(true, "markup state").use { it.session.add(RdMarkupState(documentId, textControlId, highlighters)) }
  }
}
