package com.jetbrains.rdserver.document

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.Document
import com.jetbrains.rd.ide.document.DocumentSynchronizer
import com.jetbrains.rd.ide.document.PatchEngineDocumentSynchronizer
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rdserver.requests.getEngine
import java.util.WeakHashMap

// The documents each session's client is shown, by the id the client knows them by.
private val synchronizers = WeakHashMap<ClientAppSession, MutableMap<RdDocumentId, DocumentSynchronizer>>()

/** The id under which [session]'s client knows this document; the first request shows the document to the client. */
internal fun Document.toRdDocumentId(session: ClientAppSession): RdDocumentId = synchronized(synchronizers) {
  val shown = synchronizers.getOrPut(session) { LinkedHashMap() }
  shown.entries.firstOrNull { it.value.document === this }?.key
  ?: RdDocumentId(shown.size + 1).also { shown[it] = PatchEngineDocumentSynchronizer(this, it, session.getEngine()) }
}

/** The synchronizer of the document [session]'s client knows under this id, or null for an id it was never given. */
fun RdDocumentId.toSynchronizerOrNull(session: ClientAppSession): DocumentSynchronizer? =
  synchronized(synchronizers) { synchronizers[session]?.get(this) }
