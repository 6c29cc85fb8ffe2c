// Stand-in for the protocol's model of a popup shown on the client: how and where to show it, the client's result,
// and the signals the backend sends. It is bound while the client's popup model holds it.
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeControlSize
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal

abstract class BeAbstractPopup : BeControl() {
  var title: String? = null
  var adText: String? = null
  var context: BePopupPositionContext? = null
  var isModal = false
  var isFocusable = true
  var isResizable = false
  var isMovable = false
  var isPinnable = false
  var cancelOnClickOutside = true
  var cancelOnOtherWindowOpen = false
  var cancelOnWindowDeactivation = true
  var cancelKeyEnabled = true
  var speedSearchAlwaysShown = false
  var speedSearchEmptyText: String? = null
  var dimensionServiceKey: String? = null
  var useDimensionKeyForLocation = false
  var minimumSize: BeControlSize? = null
  val result = Property<DialogResult?>(null)
  val loaded = Signal<Unit>()
  val resize = Signal<BeControlSize>()
  var isBound = false
    internal set
}
