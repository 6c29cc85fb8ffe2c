package com.jetbrains.rdserver.diagnostics

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.jetbrains.codeWithMe.model.LogFileData
import com.jetbrains.codeWithMe.model.diagnosticsModel
import com.jetbrains.rdserver.core.protocol

/** A client's diagnostics: it answers the client's requests for project fingerprints and logs, and asks the client for its log. */
class BackendDiagnosticsHost(private val session: ClientAppSession) {
  private val model get() = session.protocol.diagnosticsModel

  init {
    model.getFingerprints.set { _, _ -> getFingerprints() }
    model.collectBackendLogs.set { _, projectId -> getLogsFromBackend(projectId, session) }
  }

  /** The log file that the client starts sending, or null when it sends none. */
  suspend fun getLog(): LogFileData? = model.collectClientLogs.startSuspending(Unit)

  companion object {
    fun getInstance(session: ClientAppSession): BackendDiagnosticsHost = session.service<BackendDiagnosticsHost>()
  }
}
