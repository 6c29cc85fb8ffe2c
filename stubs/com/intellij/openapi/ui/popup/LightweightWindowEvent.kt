// Stand-in for the host IDE's popup event: the popup and whether it closed with OK.
package com.intellij.openapi.ui.popup

class LightweightWindowEvent @JvmOverloads constructor(val popup: JBPopup, val isOk: Boolean = false)
