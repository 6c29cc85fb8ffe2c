// Stand-in for the host IDE's builder of popup show options.
package com.intellij.openapi.ui.popup

import java.awt.Component

class PopupShowOptionsBuilder(private val owner: Component, private val ownerAnchor: PopupAnchor?,
                              private val popupAnchor: PopupAnchor, private val screenX: Int, private val screenY: Int) {
  fun build() = PopupShowOptions(owner, ownerAnchor, popupAnchor, screenX, screenY)
}
