// Stand-in for the host IDE's switches that say how a component may be shown to a remote client; each is a client
// property of the component (of the editor's component for an editor).
package com.intellij.ui

import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Key
import javax.swing.JComponent

object RemoteTransferUIManager {
  @JvmField
  val WELL_BE_CONTROLIZABLE: Key<Boolean> = Key.create("RemoteTransferUIManager.wellBeControlizable")

  @JvmField
  val BE_CONTROLIZATION_FORBIDDEN_IN_LUX: Key<Boolean> = Key.create("RemoteTransferUIManager.beControlizationForbiddenInLux")

  @JvmField
  val PAINTED_QUICKLY: Key<Boolean> = Key.create("RemoteTransferUIManager.paintedQuickly")

  @JvmStatic
  fun isWellBeControlizable(component: JComponent): Boolean = component.getClientProperty(WELL_BE_CONTROLIZABLE) == true

  @JvmStatic
  fun isBeControlizationForbiddenInLux(component: JComponent): Boolean =
    component.getClientProperty(BE_CONTROLIZATION_FORBIDDEN_IN_LUX) == true

  @JvmStatic
  fun isBeControlizationForbiddenInLux(editor: EditorImpl): Boolean = isBeControlizationForbiddenInLux(editor.component)

  @JvmStatic
  fun isPaintedQuickly(component: JComponent): Boolean = component.getClientProperty(PAINTED_QUICKLY) == true
}
