// Stand-in for the protocol's model of where the client places a popup.
package com.jetbrains.rd.ide.model

sealed class BePopupPositionContext
