// Stand-in for the protocol's generated Be UI model: how a control shows its validation.
package com.jetbrains.ide.model.uiautomation

enum class ValidationStyle { Border }
