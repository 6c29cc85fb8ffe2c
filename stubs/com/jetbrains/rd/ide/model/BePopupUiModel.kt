// Stand-in for the protocol's popup model of a client: the popups it shows, by id. The client removes a popup that
// it closed.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ViewableMap

class BePopupUiModel {
  val activePopups = ViewableMap<Int, BeAbstractPopup>()

  init {
    activePopups.advise(Lifetime.Eternal) { it.value.isBound = it is ViewableMap.Event.Add }
  }
}

fun IProtocol.getBePopupUiModel(): BePopupUiModel = getOrCreateExtension(BePopupUiModel::class) { BePopupUiModel() }
