// Stand-in for the protocol's model of a popup placed at the focused component.
package com.jetbrains.rd.ide.model

class BePopupPositionFocusContext : BePopupPositionContext()
