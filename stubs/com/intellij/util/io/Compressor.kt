// Stand-in for the host IDE's archive writer: a zip file of named entries.
package com.intellij.util.io

import java.io.Closeable
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.io.path.isRegularFile
import kotlin.io.path.readBytes

abstract class Compressor : Closeable {
  abstract fun addFile(entryName: String, content: ByteArray)

  /** Every file under [directory], named by its path there, after [prefix]. */
  fun addDirectory(prefix: String, directory: Path) {
    Files.walk(directory).use { paths ->
      paths.filter { it.isRegularFile() }.forEach { addFile("$prefix/${directory.relativize(it).joinToString("/")}", it.readBytes()) }
    }
  }

  class Zip(file: File) : Compressor() {
    private val out = ZipOutputStream(file.outputStream().buffered())

    override fun addFile(entryName: String, content: ByteArray) {
      out.putNextEntry(ZipEntry(entryName))
      out.write(content)
      out.closeEntry()
    }

    override fun close() = out.close()
  }
}
