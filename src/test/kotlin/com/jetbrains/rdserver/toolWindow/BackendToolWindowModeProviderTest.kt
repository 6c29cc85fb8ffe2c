/*
 * Checks that BackendToolWindowModeProvider returns DISABLE when asked about a null tool window id
 * for a guest session on a throwaway project.
 */
package com.jetbrains.rdserver.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.project.Project
import com.intellij.ui.viewModel.extraction.ToolWindowExtractorMode
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import com.jetbrains.rdserver.core.RemoteProjectSessionImpl
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class BackendToolWindowModeProviderTest {
  @Test
  fun `no tool window id is disabled`() {
    // The protocol lives on Lifetime.Eternal; the sessions are disposed in the finally block even
    // when the assertion fails.
    val appSession = RemoteAppSessionImpl(ClientId("modes"), ClientType.GUEST, Protocol("modes", Lifetime.Eternal))
    val session = RemoteProjectSessionImpl(appSession, Project("modes"))
    try {
      assertEquals(ToolWindowExtractorMode.DISABLE, BackendToolWindowModeProvider.getBackendToolWindowMode(null, session))
    }
    finally {
      session.dispose()
      appSession.dispose()
    }
  }
}
