// Stand-in for the host IDE's popup factory: the best place for a popup is under the context component.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.wm.WindowManager
import com.intellij.ui.awt.RelativePoint
import java.awt.Point
import javax.swing.JPanel

class JBPopupFactory private constructor() {
  fun guessBestPopupLocation(dataContext: DataContext): RelativePoint {
    val component = dataContext.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT)
                    ?: WindowManager.getInstance().getFocusedComponent(null)
                    ?: return RelativePoint(JPanel(), Point())
    return RelativePoint(component, Point(0, component.height))
  }

  companion object {
    private val instance = JBPopupFactory()

    @JvmStatic
    fun getInstance(): JBPopupFactory = instance
  }
}
