// Stand-in for the host platform's project fingerprints: a JSON file in the system directory listing, for each
// project, an object with its "fingerprint".
package com.jetbrains.rd.platform.codeWithMe.fingerprint

import com.intellij.openapi.application.PathManager
import java.io.IOException
import java.nio.file.Path
import kotlin.io.path.readText

class FingerprintJsonManager {
  class ProjectFingerprint(val fingerprint: String)

  val projectFingerprintFilePath: Path get() = Path.of(PathManager.getSystemPath(), "projectFingerprints.json")

  /** The fingerprints in [file]; none when it can't be read and [ignoreErrors] is set. */
  fun getFingerprints(file: Path, ignoreErrors: Boolean): List<ProjectFingerprint> {
    val text = try {
      file.readText()
    }
    catch (e: IOException) {
      if (ignoreErrors) return emptyList() else throw e
    }
    return FINGERPRINT.findAll(text).map { ProjectFingerprint(it.groupValues[1].replace("\\\"", "\"").replace("\\\\", "\\")) }.toList()
  }

  private companion object {
    val FINGERPRINT = Regex("\"fingerprint\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"")
  }
}
