// Stand-in for the host IDE's settings dialog as seen from its pages: the groups it shows, selecting a page and the
// search text; pages find it under its data key.
package com.intellij.openapi.options.ex

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableGroup
import org.jetbrains.concurrency.Promise

abstract class Settings(val groups: List<ConfigurableGroup>) {
  protected abstract fun selectImpl(configurable: Configurable?): Promise<in Any>

  abstract fun setSearchText(option: String?)

  companion object {
    @JvmField
    val KEY: DataKey<Settings> = DataKey.create("options.settings")
  }
}
