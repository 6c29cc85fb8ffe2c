// Stand-in for the host IDE's core data keys.
package com.intellij.openapi.actionSystem

import java.awt.Component

object PlatformCoreDataKeys {
  @JvmField
  val CONTEXT_COMPONENT: DataKey<Component> = DataKey.create("contextComponent")
}
