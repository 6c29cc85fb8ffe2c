// Stand-in for the protocol's generated Be UI model: whether a control is shown.
package com.jetbrains.ide.model.uiautomation

enum class ControlVisibility { Visible, Hidden }
