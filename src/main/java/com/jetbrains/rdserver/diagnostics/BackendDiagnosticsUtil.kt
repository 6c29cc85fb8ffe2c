/*
 * Gathers diagnostics for remote clients. collectLogsBackend zips the host's logs, optionally with
 * logs fetched from other remote clients of the current session's projects, into a temporary
 * archive. getLogsFromBackend answers a client's request: it gets consent for a non-owner, builds
 * that archive and starts sending it over the session's transmission host. Literal text comes from
 * two packed tables whose entries are decoded on first use and cached.
 */
package com.jetbrains.rdserver.diagnostics

import com.intellij.CommonBundle
import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.asContextElement
import com.intellij.ide.IdeBundle
import com.intellij.idea.AppMode
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.client.currentSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.io.FileUtil
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.util.coroutines.mapConcurrent
import com.intellij.platform.util.progress.indeterminateStep
import com.intellij.platform.util.progress.reportProgress
import com.intellij.remoteDev.util.addAllFromZip
import com.intellij.util.application
import com.intellij.util.io.Compressor
import com.intellij.util.text.UniqueNameGenerator
import com.jetbrains.codeWithMe.model.FingerprintsData
import com.jetbrains.codeWithMe.model.LogFileData
import com.jetbrains.rd.ide.model.FileTransmissionRequest
import com.jetbrains.rd.ide.model.RdProjectId
import com.jetbrains.rd.platform.toProject
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.platform.codeWithMe.diagnostics.LogTransmissionException
import com.jetbrains.rd.platform.codeWithMe.diagnostics.deleteTempDirectory
import com.jetbrains.rd.platform.codeWithMe.fingerprint.FingerprintJsonManager
import com.jetbrains.rdserver.SplitBackendBundle
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.Nls

/**
 * Client logs are fetched first, under cancellable progress, so they land in the same archive. The
 * caller owns the returned file.
 */
suspend fun collectLogsBackend(project: Project?, collectClientLogs: Boolean): File {
  val userLogs = when {
    // Without client logs, no client is contacted and the list is empty.
    collectClientLogs -> withProgress(project, IdeBundle.message(decodeString(-1914962301, 1914993809, 1914985863)), true) { collectClientLogs() }
    else -> emptyList()
  }

  // The name prefix depends on whether this process runs as a remote development host.
  val prefix = if (AppMode.isRemoteDevHost()) decodeString(-1914962303, -1914987523, 1914985863) else decodeString(-1914962304, 1914976718, 1914985863)
  val dateSuffix = SimpleDateFormat(decodeString(-1914962297, -1914975424, 1914985863)).format(Date())

  // The name is the prefix, a fixed literal and the current date; the last argument asks for the
  // file to be deleted when the JVM exits.
  val tempArchive = FileUtil.createTempFile(prefix + decodeString(-1914962298, -1914966789, 1914985863) + dateSuffix,
                                            decodeString(-1914962299, 1914979669, 1914985863), true)

  withProgress(project, IdeBundle.message(decodeString(-1914962293, 1914964658, 1914985863)), false) {
    withContext(Dispatchers.IO) {
      zipLogs(project = project, logZip = tempArchive, userLogs = userLogs)
    }
  }
  return tempArchive
}

/**
 * With a project, shows a background progress under [title]; without one, runs [body] in a plain
 * scope, leaving title and cancellable unused.
 */
private suspend fun <T> withProgress(project: Project?, title: @Nls(capitalization = Nls.Capitalization.Title) String, cancellable: Boolean, body: suspend CoroutineScope.() -> T) =
  if (project != null)
    withBackgroundProgress(project, title, cancellable, body)
  else
    coroutineScope { body() }

/**
 * Each triple is a client's log directory or null, its name, and an error or null. Each directory
 * goes in under a unique prefix made from the sanitized name, so two same-named clients don't
 * collide, and is deleted once added. An error is logged whether or not a directory came with it.
 */
internal fun archiveUserLogs(
  userLogs: List<Triple<File?, String, String?>>,
  prefixGenerator: UniqueNameGenerator,
  compressor: Compressor.Zip
) {
  userLogs.forEach { (dir, name, error) ->
    val archivePrefix = prefixGenerator.generateUniqueName(FileUtil.sanitizeFileName(name))

    dir?.let { logsDir ->
      compressor.addAllFromZip(logsDir.toPath(), archivePrefix)
      deleteTempDirectory(dir.toPath())
    }
    if (error != null)
      logger.error(decodeString(285481619, -285496462, -285492839) + name + decodeString(285481618, -285507560, -285492839) + error)
  }
}

/**
 * Reads the manager's project fingerprint file and sends only the fingerprint values.
 */
fun getFingerprints() : FingerprintsData{
  val fingerprintJsonManager = FingerprintJsonManager()
  val fingerprintFile = fingerprintJsonManager.projectFingerprintFilePath
  val fingerprints = fingerprintJsonManager.getFingerprints(fingerprintFile, true)

  return FingerprintsData(fingerprints.map { it.fingerprint })
}

/**
 * Gives null when consent is refused or any step throws, logged as a warning. Otherwise gives the
 * name and id under which the archive is being sent.
 */
suspend fun getLogsFromBackend(projectId: RdProjectId?, session: ClientAppSession): LogFileData? {
  logger.info(decodeString(82962165, -82937268, -82950687))
  val clientDescription = session.name
  if (!askForLogCollection(projectId, session, clientDescription)) return null

  try {
    // Client logs are included, so other remote clients are asked too; a null project id means no
    // progress is shown.
    val zipLog = collectLogsBackend(projectId?.toProject(), true)

    val transmissionHost = withContext(Dispatchers.EDT) {
      session.transmissionHost()
    }
    // A random UUID tells this transfer apart from others with the same name.
    val fileRequest = FileTransmissionRequest(decodeString(82962164, -82963100, -82950687), UUID.randomUUID())
    val future = transmissionHost.sendFileAsync(zipLog, fileRequest)
    // Runs once sending ends, successfully or not, and removes the archive; the function returns
    // without waiting for the transfer.
    future.handleAsync { _, _ ->
      deleteTempDirectory(zipLog.toPath())
    }
    return LogFileData(fileRequest.name, fileRequest.uuid)
  }
  catch (t: Throwable) {
    logger.warn(decodeString(82962166, -82961629, -82950687), t)
    return null
  }
}

/**
 * The session's owner is approved without a dialog. Others get an OK/Cancel warning on the EDT
 * under the local client id, so the host's own user sees it; only OK gives true.
 */
private suspend fun askForLogCollection(projectId: RdProjectId?, session: ClientAppSession, clientDescription: String): Boolean {
  if (session.isOwner) return true
  return withContext(Dispatchers.EDT + ClientId.localId.asContextElement()) {
    writeIntentReadAction {
      Messages.showOkCancelDialog(
        projectId?.toProject(),
        SplitBackendBundle.message(decodeDialogString(2071456918, -2071430028, -2071451997), clientDescription, PathManager.getLogPath()),
        PlatformSplitBundle.message(decodeDialogString(2071456916, -2071459956, -2071451997)),
        SplitBackendBundle.message(decodeDialogString(2071456915, -2071441425, -2071451997)),
        CommonBundle.getCancelButtonText(),
        Messages.getWarningIcon()
      ) == Messages.OK
    }
  }
}

/**
 * Collects the remote project sessions of every project the current session has open, drops the
 * current client, and folds them into distinct app sessions. Example: projects A and B, client X
 * in both and Y in B only, give [X, Y], two progress steps and concurrent fetches.
 */
private suspend fun collectClientLogs(): List<Triple<File?, String, String?>> {
  val session = application.currentSession
  // A local current session yields null, which matches no remote client, so nothing is dropped.
  val backendIdOrNull = if (session.isRemote) session.clientId else null

  val clientSessions = mutableListOf<ClientProjectSession>().also { result ->
    for (projectSession in session.projectSessions) {
      ClientSessionsManager.getProjectSessions(projectSession.project, ClientKind.REMOTE).forEach { result.add(it) }
    }
  }.filter { it.clientId != backendIdOrNull }
    .map { it.appSession }
    .distinct()

  return reportProgress(clientSessions.size) { reporter ->
    clientSessions.mapConcurrent { appSession -> collectSessionLogs(reporter, appSession) }
  }.toList()
}

/**
 * Asks the client to start sending its log. With no log offered it throws
 * LogTransmissionException; otherwise it receives the file under an indeterminate progress step.
 */
internal suspend fun getLogsFromClient(session: ClientAppSession) : File {
  val host = BackendDiagnosticsHost.getInstance(session)
  val clientDescription = session.name
  val logRequest = host.getLog() ?: throw LogTransmissionException(decodeString(1356098177, -1356090454, -1356084848))

  return indeterminateStep(IdeBundle.message(decodeString(1356098178, -1356102056, -1356084848))) {
    sendClientLog(logRequest, clientDescription, session)
  }


}

// Encrypted string tables: entries are unpacked and decoded lazily on first use.
private val encryptedStrings: Array<String?> by lazy { unpackStrings(24, "", '"', 123, "", ' ', 1, intArrayOf(69, 38, 60, 67, 80, 21, 27)) }
/**
 * Decoded entries, one slot per table entry, null until first decoded.
 */
private val decodedStrings: Array<String?> = arrayOfNulls(24)

/**
 * Second table, five entries, holding the consent dialog's texts.
 */
private val dialogEncryptedStrings: Array<String?> by lazy { unpackStrings(5, "", '/', 121, "", '\u0018', 103, intArrayOf(82, 43, 86, 46, 82, 101, 8)) }
private val dialogDecodedStrings: Array<String?> = arrayOfNulls(5)

private val logger = Logger.getInstance(BackendDiagnosticsHost::class.java)

/**
 * Indexed by the low byte of an entry's first character; decodeEntry subtracts the value, modulo
 * 256, from both starting key bytes.
 */
private val stringOffsets = intArrayOf(
  75, 196, 88, 101, 188, 161, 239, 15, 177, 111,
  87, 131, 91, 99, 143, 115, 35, 130, 18, 191,
  230, 104, 63, 228, 41, 44, 123, 72, 73, 217,
  28, 237, 106, 50, 65, 109, 148, 245, 62, 206,
  184, 236, 223, 158, 9, 225, 61, 119, 209, 137,
  133, 60, 171, 208, 199, 108, 155, 49, 124, 193,
  27, 0, 213, 57, 117, 254, 81, 220, 173, 67,
  39, 118, 116, 153, 136, 168, 125, 169, 234, 229,
  86, 201, 154, 167, 100, 5, 175, 139, 31, 107,
  79, 162, 222, 147, 212, 51, 121, 82, 135, 198,
  181, 132, 34, 80, 103, 185, 24, 247, 96, 38,
  7, 21, 134, 192, 90, 226, 244, 241, 216, 14,
  183, 221, 68, 189, 84, 159, 166, 8, 55, 26,
  182, 176, 180, 93, 179, 40, 2, 240, 138, 151,
  214, 207, 69, 149, 23, 3, 70, 22, 56, 219,
  54, 25, 164, 36, 58, 141, 47, 165, 74, 200,
  146, 218, 30, 94, 16, 77, 190, 187, 6, 197,
  19, 129, 231, 186, 232, 242, 64, 203, 48, 205,
  140, 235, 204, 127, 66, 89, 224, 37, 227, 144,
  42, 53, 251, 4, 195, 10, 1, 112, 215, 246,
  156, 113, 255, 105, 253, 233, 13, 78, 11, 248,
  110, 59, 210, 32, 238, 83, 152, 150, 98, 160,
  211, 76, 102, 43, 95, 20, 114, 174, 250, 12,
  202, 52, 142, 97, 170, 145, 85, 71, 163, 46,
  157, 17, 122, 29, 120, 178, 252, 33, 126, 92,
  45, 128, 194, 172, 243, 249
)

/**
 * Plays the same role as stringOffsets, for the dialog table.
 */
private val dialogStringOffsets = intArrayOf(
  46, 68, 180, 104, 205, 11, 125, 77, 233, 124,
  208, 148, 179, 88, 246, 204, 216, 106, 59, 56,
  3, 222, 248, 45, 19, 92, 8, 183, 142, 10,
  109, 87, 31, 5, 154, 238, 41, 191, 158, 251,
  85, 14, 111, 247, 55, 122, 249, 139, 28, 47,
  22, 168, 218, 244, 152, 157, 234, 220, 201, 167,
  84, 230, 123, 135, 161, 21, 44, 178, 199, 82,
  226, 174, 98, 110, 240, 93, 215, 129, 66, 175,
  35, 228, 76, 102, 37, 94, 137, 237, 197, 173,
  54, 166, 78, 39, 181, 162, 52, 71, 254, 67,
  177, 74, 156, 64, 32, 210, 221, 116, 182, 30,
  7, 107, 169, 25, 187, 24, 61, 198, 141, 60,
  159, 53, 118, 217, 212, 18, 50, 163, 1, 203,
  171, 103, 136, 134, 126, 130, 70, 245, 143, 17,
  252, 26, 193, 34, 13, 121, 42, 164, 97, 176,
  195, 211, 69, 15, 186, 207, 72, 127, 190, 165,
  96, 83, 40, 6, 170, 36, 184, 108, 224, 115,
  114, 196, 231, 132, 131, 63, 241, 223, 4, 232,
  48, 243, 235, 150, 29, 151, 23, 213, 20, 65,
  144, 91, 140, 189, 172, 16, 33, 43, 57, 153,
  79, 219, 73, 155, 147, 75, 117, 206, 202, 149,
  2, 58, 89, 128, 100, 51, 227, 250, 194, 112,
  146, 86, 255, 81, 242, 9, 27, 119, 99, 12,
  138, 133, 253, 95, 113, 160, 188, 90, 192, 236,
  229, 120, 105, 145, 38, 80, 0, 101, 225, 62,
  200, 49, 239, 209, 214, 185
)

// Splits two blobs of length-prefixed entries and removes the per-entry XOR layer.
private fun unpackStrings(count: Int, firstBlob: String, firstLength: Char, firstKey: Int,
                          secondBlob: String, secondLength: Char, secondKey: Int, xorKeys: IntArray): Array<String?> {
  // Both blobs fill one array in order, so [count] must be at least their total number of entries.
  val result = arrayOfNulls<String>(count)
  var index = 0
  for ((blob, initialLength, key) in listOf(Triple(firstBlob, firstLength, firstKey), Triple(secondBlob, secondLength, secondKey))) {
    var entryLength = initialLength.code
    // Starting at -1 lets each loop-top increment land on 0 first and then skip a length
    // character. Example: a first length of 3 reads chars 0–2, takes the next length from char 3
    // and reads from 4.
    var position = -1
    while (true) {
      position++
      val chars = blob.substring(position, position + entryLength).toCharArray()
      for (j in chars.indices) {
        // Each character is XORed with the blob's key and with a seven-value key cycling by
        // position, so character 7 reuses xorKeys[0].
        chars[j] = (chars[j].code xor (key xor xorKeys[j % 7])).toChar()
      }
      result[index++] = String(chars).intern()
      position += entryLength
      if (position >= blob.length) break
      entryLength = blob[position].code
    }
  }
  return result
}

/**
 * Index, key and the table's mask select the slot; seed xor key gives the starting key bytes.
 */
private fun decodeString(index: Int, seed: Int, key: Int): String =
  decodeEntry(encryptedStrings, decodedStrings, stringOffsets, 0xffffa304.toInt(), index, seed, key)

private fun decodeDialogString(index: Int, seed: Int, key: Int): String =
  decodeEntry(dialogEncryptedStrings, dialogDecodedStrings, dialogStringOffsets, 0xffffca34.toInt(), index, seed, key)

private fun decodeEntry(encrypted: Array<String?>, decoded: Array<String?>, offsets: IntArray, mask: Int,
                        index: Int, seed: Int, key: Int): String {
  val slot = (index xor key xor mask) and 0xffff
  // A cached entry is returned directly, so each slot is decoded once.
  decoded[slot]?.let { return it }
  // The slot must hold a packed entry; a null one throws.
  val chars = encrypted[slot]!!.toCharArray()
  val offset = offsets[chars[0].code and 0xff]
  val mixed = seed xor key
  // The low byte of seed xor key, minus the offset and wrapped into 0..255, gives the even key;
  // the second byte gives the odd key the same way. Example: 0x10 with offset 0x20 gives -16, then
  // 240.
  var evenKey = (mixed and 0xff) - offset
  if (evenKey < 0) evenKey += 256
  var oddKey = ((mixed and 0xffff) ushr 8) - offset
  if (oddKey < 0) oddKey += 256
  // Even and odd positions use separate keys. After each character, its key is rotated right by
  // three bits within a byte and XORed with the decoded character; for example, rotating 0x01
  // gives 0x20.
  for (i in chars.indices) {
    if (i % 2 == 0) {
      chars[i] = (chars[i].code xor evenKey).toChar()
      evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
    }
    else {
      chars[i] = (chars[i].code xor oddKey).toChar()
      oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
    }
  }
  val result = String(chars).intern()
  decoded[slot] = result
  return result
}
