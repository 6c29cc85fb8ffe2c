// Stand-in for the protocol's generated console filter models: which filters to apply.
package com.jetbrains.rd.ide.model

enum class FilterKind { Console, StackTrace, All }
