// Stand-in for the host's module groups in the project view: a group named by its path.
package com.intellij.ide.projectView.impl

import com.intellij.openapi.actionSystem.DataKey

class ModuleGroup(val groupPath: List<String>) {
  override fun equals(other: Any?) = other is ModuleGroup && other.groupPath == groupPath
  override fun hashCode() = groupPath.hashCode()
  override fun toString() = "ModuleGroup(${groupPath.joinToString("/")})"

  companion object {
    @JvmField
    val ARRAY_DATA_KEY: DataKey<Array<ModuleGroup>> = DataKey.create("moduleGroup.array")
  }
}
