// Stand-in for the host platform's document synchronizers: each keeps one document in step with a client.
package com.jetbrains.rd.ide.document

import com.intellij.openapi.editor.Document

interface DocumentSynchronizer {
  val document: Document
}
