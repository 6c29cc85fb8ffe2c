/*
 * Checks how BackendEditorHost maps a client's editors to text control ids, and how initial editor
 * state and markup become patches. Two controller sessions are created per test and disposed after
 * it. Ids resolve only through the session they came from. The second test collects the initial
 * text and caret into one patch inside an accumulating session on the session's patch engine. It
 * then watches sentPatches for the markup that the markup host recovers.
 */
package com.jetbrains.rdserver.editors

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.editor.ClientEditorManager
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.ide.model.RdCaretState
import com.jetbrains.rd.ide.model.RdDocumentText
import com.jetbrains.rd.ide.model.RdHighlighter
import com.jetbrains.rd.ide.model.RdMarkupState
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.document.PatchEngineDocumentSynchronizer
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import com.jetbrains.rdserver.daemon.BackendMarkupHost
import com.jetbrains.rdserver.document.toSynchronizerOrNull
import com.jetbrains.rdserver.requests.getEngine
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class BackendEditorHostTest {
  private fun session(name: String) = RemoteAppSessionImpl(ClientId(name), ClientType.CONTROLLER, Protocol(name, Lifetime.Eternal))
  private val session = session("editors-client")
  private val other = session("other-client")

  @AfterEach
  fun dispose() {
    session.dispose()
    other.dispose()
  }

  @Test
  fun `editors opened for a client get ids that lead back to them and their documents`() {
    val document = DocumentImpl("fun main() {}")
    val first = ClientEditorManager.getInstance(session).createEditor(document)
    val second = ClientEditorManager.getInstance(session).createEditor(document)
    val foreign = ClientEditorManager.getInstance(other).createEditor(DocumentImpl("x"))

    val firstId = BackendEditorHost.textControlIdForSession(first, session)!!
    val secondId = BackendEditorHost.textControlIdForSession(second, session)!!
    // Two editors over one document get different ids but the same document id. That document id
    // resolves to a synchronizer holding the shared document.
    assertNotEquals(firstId, secondId)
    assertEquals(firstId.documentId, secondId.documentId)
    assertSame(second, BackendEditorHost.getInstance(session).tryGetSynchronizer(secondId)!!.editor)
    assertSame(document, firstId.documentId.toSynchronizerOrNull(session)!!.document)
    // An editor created for the other session has no id in this one. A document id from this
    // session does not resolve through the other.
    assertNull(BackendEditorHost.textControlIdForSession(foreign, session))
    assertNull(firstId.documentId.toSynchronizerOrNull(other))
  }

  @Test
  fun `editor states and markup go through the session's patch engine`() {
    val editor = ClientEditorManager.getInstance(session).createEditor(DocumentImpl("abc"))
    editor.caretModel.moveToOffset(2)
    val id = BackendEditorHost.textControlIdForSession(editor, session)!!
    val engine = session.getEngine()
    // Changes made inside use are collected in the accumulating session rather than sent.
    // buildPatchAndClear returns them in call order, text before caret, at caret offset 2.
    val patch = engine.openAccumulatingSession(false, "states").use {
      (id.documentId.toSynchronizerOrNull(session) as PatchEngineDocumentSynchronizer).sendInitialTextChange()
      BackendEditorHost.getInstance(session).tryGetSynchronizer(id)!!.sendInitialCaretState()
      it.session.buildPatchAndClear()
    }
    assertEquals(RdPatch(listOf(RdDocumentText(id.documentId, "abc"), RdCaretState(id, 2))), patch)
    // Once use has closed the accumulating session, the engine has no active patch left.
    assertEquals(false, engine.hasActivePatch)

    val sent = mutableListOf<RdPatch>()
    // With no accumulating session open, the recovered markup state shows up in sentPatches as a
    // patch of its own.
    engine.sentPatches.advise(Lifetime.Eternal) { sent.add(it) }
    editor.markupModel.addRangeHighlighter(0, 1)
    BackendMarkupHost.getInstance(session).getContributor(editor)!!.recoverMarkupState()
    assertEquals(listOf(RdPatch(listOf(RdMarkupState(id.documentId, id, listOf(RdHighlighter(0, 1, emptyList())))))), sent)
    // The other session's markup host has no contributor for an editor of this session.
    assertNull(BackendMarkupHost.getInstance(other).getContributor(editor))
  }
}
