// Stand-in for the protocol's generated remote-settings model: the controller of a page's top component: its left
// part and progress.
package com.jetbrains.codeWithMe.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.reactive.Property

class TopComponentControllerModel {
  val leftComponent = Property<BeControl?>(null)
  val showProgress = Property(false)
}
