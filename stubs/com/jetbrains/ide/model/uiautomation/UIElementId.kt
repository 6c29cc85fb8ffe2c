// Stand-in for the protocol's model of the id of a UI element known to the client.
package com.jetbrains.ide.model.uiautomation

data class UIElementId(val id: String)
