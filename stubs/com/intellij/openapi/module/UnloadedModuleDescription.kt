// Stand-in for the host's description of an unloaded module: its name and content root.
package com.intellij.openapi.module

import com.intellij.openapi.vfs.VirtualFile

class UnloadedModuleDescription(val name: String, val contentRoot: VirtualFile) {
  override fun toString() = "UnloadedModuleDescription($name)"
}
