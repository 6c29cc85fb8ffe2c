// Stand-in for the host IDE's builder of popup show options.
package com.intellij.openapi.ui.popup

import java.awt.Component

class PopupShowOptionsBuilder(private val owner: Component, private val ownerAnchor: PopupAnchor? = null,
                              private val popupAnchor: PopupAnchor = PopupAnchor.TOP_LEFT, private val screenX: Int = 0, private val screenY: Int = 0) {
  fun build() = PopupShowOptions(owner, ownerAnchor, popupAnchor, screenX, screenY)
}
