// Stand-in for the protocol's model of a popup whose content is transferred to the client directly, as a window.
package com.jetbrains.rd.ide.model

class BeLuxPopup : BeAbstractPopup()
