// Stand-in for the host IDE's shortcut sets: the keystrokes that invoke an action.
package com.intellij.openapi.actionSystem

import javax.swing.KeyStroke

open class ShortcutSet(vararg val keyStrokes: KeyStroke)
