// Stand-in for the protocol's generated Be UI model: the result of a control's validation.
package com.jetbrains.ide.model.uiautomation

data class ValidationResult(val state: ValidationStates)
