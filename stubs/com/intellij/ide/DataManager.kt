// Stand-in for the host IDE's data manager: a component's data provider is kept as a client property of it.
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataProvider
import javax.swing.JComponent

abstract class DataManager {
  companion object {
    private const val PROVIDER_KEY = "DataManager.dataProvider"

    @JvmStatic
    fun registerDataProvider(component: JComponent, provider: DataProvider) {
      component.putClientProperty(PROVIDER_KEY, provider)
    }

    @JvmStatic
    fun removeDataProvider(component: JComponent) {
      component.putClientProperty(PROVIDER_KEY, null)
    }

    @JvmStatic
    fun getDataProvider(component: JComponent): DataProvider? = component.getClientProperty(PROVIDER_KEY) as? DataProvider
  }
}
