/*
 * Checks the completion preview that BindLookupModel builds for a lookup in a client editor. JUnit
 * creates a new instance for each test, so each test gets its own controller app session, project
 * session and editor over "val x = pri". dispose then closes the project session before the app
 * session it was built on. The preview helper casts the model to a suspending function of lifetime
 * and offset and runs it on the EDT. Each test therefore only builds a model and compares the
 * RdIntentionPreviewInfo it returns.
 */
package com.jetbrains.rdserver.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.impl.LookupImpl
import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.editor.ClientEditorManager
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.popups.RdIntentionPreviewInfo
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import com.jetbrains.rdserver.core.RemoteProjectSessionImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class BindLookupModelTest {
  private val appSession = RemoteAppSessionImpl(ClientId("lookup-client"), ClientType.CONTROLLER, Protocol("lookup", Lifetime.Eternal))
  private val projectSession = RemoteProjectSessionImpl(appSession, Project("lookup"))
  private val editor = ClientEditorManager.getInstance(appSession).createEditor(DocumentImpl("val x = pri"))

  @AfterEach
  fun dispose() {
    projectSession.dispose()
    appSession.dispose()
  }

  /** Invokes the model's preview as the protocol does: a suspending call with a lifetime and an offset. */
  @Suppress("UNCHECKED_CAST")
  private fun preview(model: Any, lifetime: Lifetime = Lifetime.Eternal, offset: Int = 11): RdIntentionPreviewInfo? =
    runBlocking(Dispatchers.EDT) { (model as suspend (Lifetime, Int) -> RdIntentionPreviewInfo?)(lifetime, offset) }

  /**
   * Every lookup uses "pri" as its prefix, which matches the last three characters of the editor
   * text.
   */
  private fun lookup(vararg items: String) = LookupImpl(items.map(::LookupElement), "pri")

  @Test
  fun `preview of the selected completion item`() {
    // The default offset 11 is the end of "val x = pri". The preview replaces the typed prefix
    // "pri" with the first item, println rather than print, which gives "val x = println" next to
    // the unchanged text.
    assertEquals(RdIntentionPreviewInfo("val x = pri", "val x = println"),
                 preview(BindLookupModel(projectSession, editor, lookup("println", "print"), null)))
  }

  @Test
  fun `no preview without a selected item, after the lifetime, or without a custom preview`() {
    // There are three separate reasons for null here. An empty lookup has no item selected. A
    // lifetime terminated before the call gets no preview. CreateCustomLookupModel with null
    // supplies no preview of its own.
    assertNull(preview(BindLookupModel(projectSession, editor, lookup(), null)))
    val ended = LifetimeDefinition().also { it.terminate() }
    assertNull(preview(BindLookupModel(projectSession, editor, lookup("println"), null), ended))
    assertNull(preview(CreateCustomLookupModel(null)))
  }
}
