// Stand-in for the host's module groups in the project view: a group named by its path.
package com.intellij.ide.projectView.impl

import com.intellij.openapi.actionSystem.DataKey

data class ModuleGroup(val groupPath: List<String>) {
  companion object {
    @JvmField
    val ARRAY_DATA_KEY: DataKey<Array<ModuleGroup>> = DataKey.create("moduleGroup.array")
  }
}
