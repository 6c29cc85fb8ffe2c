// Stand-in for the host platform's removal of a temporary file or directory, with all it holds.
package com.jetbrains.rd.platform.codeWithMe.diagnostics

import java.nio.file.Path

fun deleteTempDirectory(path: Path) {
  path.toFile().deleteRecursively()
}
