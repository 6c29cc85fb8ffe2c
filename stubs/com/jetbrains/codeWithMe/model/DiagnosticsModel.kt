// Stand-in for the protocol's generated diagnostics model: the client asks for the host's project fingerprints and
// logs, and the backend asks the client for its log.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.RdProjectId

class DiagnosticsModel {
  val getFingerprints = RdCall<Unit, FingerprintsData>()
  val collectBackendLogs = RdCall<RdProjectId?, LogFileData?>()
  val collectClientLogs = RdCall<Unit, LogFileData?>()
}

val IProtocol.diagnosticsModel: DiagnosticsModel get() = getOrCreateExtension(DiagnosticsModel::class) { DiagnosticsModel() }
