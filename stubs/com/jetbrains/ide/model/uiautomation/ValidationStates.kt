// Stand-in for the protocol's generated Be UI model: the states of a validation.
package com.jetbrains.ide.model.uiautomation

@Suppress("EnumEntryName")
enum class ValidationStates { validationPassed, validationWarning, validationError }
