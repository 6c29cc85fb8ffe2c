package com.jetbrains.rdserver.diagnostics

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.platform.util.progress.ProgressReporter
import com.intellij.util.io.Compressor
import com.intellij.util.text.UniqueNameGenerator
import com.jetbrains.codeWithMe.model.LogFileData
import com.jetbrains.rd.ide.model.FileTransmissionRequest
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import kotlin.coroutines.cancellation.CancellationException

/** Receives the log archive that the client sends for [logRequest], into a temporary file named after the client. */
internal suspend fun sendClientLog(logRequest: LogFileData, clientDescription: String, session: ClientAppSession): File {
  val target = FileUtil.createTempFile(FileUtil.sanitizeFileName(clientDescription), ".zip", true)
  return session.transmissionHost().receiveFile(FileTransmissionRequest(logRequest.name, logRequest.uuid), target)
}

/** One client's logs, as a step of [reporter]: its log archive and name, or its name and what went wrong. */
internal suspend fun collectSessionLogs(reporter: ProgressReporter, appSession: ClientAppSession): Triple<File?, String, String?> =
  reporter.itemStep(appSession.name) {
    try {
      Triple(getLogsFromClient(appSession), appSession.name, null)
    }
    catch (e: CancellationException) {
      throw e
    }
    catch (e: Exception) {
      Triple(null, appSession.name, e.message ?: e.toString())
    }
  }

/** Writes the backend's log directory and the clients' log archives into [logZip], each under its own name. */
@Suppress("UNUSED_PARAMETER")
internal fun zipLogs(project: Project?, logZip: File, userLogs: List<Triple<File?, String, String?>>) {
  val names = UniqueNameGenerator()
  Compressor.Zip(logZip).use { zip ->
    val logDir = Path.of(PathManager.getLogPath())
    if (Files.isDirectory(logDir)) zip.addDirectory(names.generateUniqueName(logDir.fileName.toString()), logDir)
    archiveUserLogs(userLogs, names, zip)
  }
}
