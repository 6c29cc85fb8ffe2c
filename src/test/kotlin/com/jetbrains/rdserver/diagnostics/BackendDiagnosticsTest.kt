/*
 * Tests two diagnostics helpers against files in a JUnit temporary directory. The first test
 * points the host.system.path property at that directory and writes projectFingerprints.json
 * there. It then reads the fingerprints back through the session's diagnostics model and restores
 * the property afterwards. The second test packs several user log zips into one archive with
 * archiveUserLogs and checks the entry names and that the input files are gone.
 */
package com.jetbrains.rdserver.diagnostics

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientType
import com.intellij.util.io.Compressor
import com.intellij.util.text.UniqueNameGenerator
import com.jetbrains.codeWithMe.model.FingerprintsData
import com.jetbrains.codeWithMe.model.diagnosticsModel
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class BackendDiagnosticsTest {
  @TempDir
  lateinit var dir: File

  @Test
  fun `the client gets the host's project fingerprints`() {
    // The second object has no path and an escaped quote in its fingerprint. Only the fingerprint
    // values come back, in file order, with the quote unescaped.
    File(dir, "projectFingerprints.json").writeText("""[{"fingerprint": "a1", "path": "/p"}, {"fingerprint":"b\"2"}]""")
    val lifetime = LifetimeDefinition()
    val session = RemoteAppSessionImpl(ClientId("diagnostics"), ClientType.CONTROLLER, Protocol("diagnostics", lifetime))
    // setProperty returns the previous value. The finally block puts that value back, or clears
    // the property if there was none.
    val old = System.setProperty("host.system.path", dir.path)
    try {
      // The diagnostics host for this session is created before the request is sent.
      BackendDiagnosticsHost.getInstance(session)
      val fingerprints = runBlocking { session.protocol.diagnosticsModel.getFingerprints.startSuspending(Unit) }
      assertEquals(FingerprintsData(listOf("a1", "b\"2")), fingerprints)
    }
    finally {
      if (old == null) System.clearProperty("host.system.path") else System.setProperty("host.system.path", old)
      session.dispose()
      lifetime.terminate()
    }
  }

  @Test
  fun `user logs are archived each under its own name, and their files removed`() {
    fun userLog(name: String) = File(dir, name).also { file ->
      ZipOutputStream(file.outputStream()).use { it.putNextEntry(ZipEntry("host.log")); it.write(name.toByteArray()) }
    }
    val first = userLog("first.zip")
    val second = userLog("second.zip")
    val archive = File(dir, "all.zip")
    Compressor.Zip(archive).use { zip ->
      archiveUserLogs(listOf(Triple(first, "ann/pc", null), Triple(null, "bob", null), Triple(second, "ann/pc", null)), UniqueNameGenerator(), zip)
    }
    val entries = ZipFile(archive).use { zip -> zip.entries().toList().associate { it.name to String(zip.getInputStream(it).readBytes()) } }
    assertEquals(mapOf("ann_pc/host.log" to "first.zip", "ann_pc_2/host.log" to "second.zip"), entries)
    assertFalse(first.exists() || second.exists())
    // Only the archive is left in the directory, so each input zip was deleted after being
    // archived.
    assertEquals(listOf("all.zip"), Files.list(dir.toPath()).map { it.fileName.toString() }.toList())
  }
}
