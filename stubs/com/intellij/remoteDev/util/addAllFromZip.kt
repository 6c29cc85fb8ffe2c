// Stand-in for the host platform's copying of a zip file's entries into another archive, under a prefix.
package com.intellij.remoteDev.util

import com.intellij.util.io.Compressor
import java.nio.file.Path
import java.util.zip.ZipFile

fun Compressor.addAllFromZip(zip: Path, prefix: String) {
  ZipFile(zip.toFile()).use { file ->
    for (entry in file.entries()) {
      if (!entry.isDirectory) addFile("$prefix/${entry.name}", file.getInputStream(entry).use { it.readBytes() })
    }
  }
}
