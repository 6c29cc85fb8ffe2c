// Stand-in for the host's module manager of a project: its modules, each with one content root, made with
// newModule, and the modules unloaded from it.
package com.intellij.openapi.module

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ModuleManager private constructor() {
  private class LoadedModule(private val name: String, val contentRoot: VirtualFile) : Module {
    override fun getName() = name
    override fun toString() = "Module($name)"
  }

  private val loaded = CopyOnWriteArrayList<LoadedModule>()
  private val unloaded = ConcurrentHashMap<String, UnloadedModuleDescription>()

  /**
   * A module here gets exactly one content root when it is made; the host IDE's newModule takes a
   * module type id instead, and content roots come from the module's root model.
   */
  fun newModule(moduleFilePath: String, contentRoot: VirtualFile): Module =
    LoadedModule(moduleFilePath.substringAfterLast('/').substringBeforeLast('.'), contentRoot).also { loaded.add(it) }

  fun unloadModule(module: Module) {
    val removed = loaded.firstOrNull { it === module } ?: return
    loaded.remove(removed)
    unloaded[removed.name] = UnloadedModuleDescription(removed.name, removed.contentRoot)
  }

  fun getUnloadedModuleDescription(moduleName: String): UnloadedModuleDescription? = unloaded[moduleName]

  internal fun findModuleByContentRoot(file: VirtualFile): Module? = loaded.firstOrNull { it.contentRoot == file }

  internal fun findModuleForFile(file: VirtualFile): Module? =
    loaded.filter { file.isUnder(it.contentRoot) }.maxByOrNull { it.contentRoot.path.length }

  internal fun findUnloadedModuleByContentRoot(file: VirtualFile): String? = unloaded.values.firstOrNull { it.contentRoot == file }?.name

  companion object {
    private val managers = ConcurrentHashMap<Project, ModuleManager>()

    @JvmStatic
    fun getInstance(project: Project): ModuleManager = managers.computeIfAbsent(project) { ModuleManager() }
  }
}
