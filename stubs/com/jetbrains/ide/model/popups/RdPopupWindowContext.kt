// Stand-in for the protocol's model of where the client places a popup menu.
package com.jetbrains.ide.model.popups

abstract class RdPopupWindowContext
