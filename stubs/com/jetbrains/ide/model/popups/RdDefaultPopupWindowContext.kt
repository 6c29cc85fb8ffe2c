// Stand-in for the protocol's model of a popup menu placed where the client places menus by default.
package com.jetbrains.ide.model.popups

class RdDefaultPopupWindowContext
