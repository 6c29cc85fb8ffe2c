// Stand-in for the host IDE's options of showing a popup: its owner, the anchors that join them, a screen point.
package com.intellij.openapi.ui.popup

import java.awt.Component

class PopupShowOptions(val owner: Component, val ownerAnchor: PopupAnchor?, val popupAnchor: PopupAnchor, val screenX: Int, val screenY: Int)
