// Stand-in for the host IDE's anchors of a popup and of its owner.
package com.intellij.openapi.ui.popup

enum class PopupAnchor { TOP_LEFT, TOP_CENTER, TOP_RIGHT, CENTER_LEFT, CENTER, CENTER_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT }
