// Stand-in for the host's PSI manager of a project: the PSI of the project's files and directories.
package com.intellij.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap

class PsiManager private constructor(private val project: Project) {
  /**
   * Each call builds a new object that equals earlier ones of the same class, file and project,
   * whereas the platform PsiManager gives back its single cached PSI for a file.
   */
  fun findFile(file: VirtualFile): PsiFile? = if (file.isDirectory) null else FilePsi(project, file)

  fun findDirectory(file: VirtualFile): PsiDirectory? = if (file.isDirectory) DirectoryPsi(project, file) else null

  private abstract class ItemPsi(private val project: Project, private val file: VirtualFile) : PsiFileSystemItem {
    override fun getProject() = project
    override fun getVirtualFile() = file
    override fun equals(other: Any?) = other is ItemPsi && other.javaClass == javaClass && other.file == file && other.project == project
    override fun hashCode() = file.hashCode()
    override fun toString() = "${javaClass.simpleName}(${file.name})"
  }

  private class FilePsi(project: Project, file: VirtualFile) : ItemPsi(project, file), PsiFile {
    override fun getContainingFile() = this
    override fun getContainingDirectory() = getVirtualFile().parent?.let { getInstance(getProject()).findDirectory(it) }
  }

  private class DirectoryPsi(project: Project, file: VirtualFile) : ItemPsi(project, file), PsiDirectory {
    override fun getContainingFile(): PsiFile? = null
  }

  companion object {
    private val managers = ConcurrentHashMap<Project, PsiManager>()

    @JvmStatic
    fun getInstance(project: Project): PsiManager = managers.computeIfAbsent(project) { PsiManager(it) }
  }
}
