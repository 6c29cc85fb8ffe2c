// Stand-in for the host IDE's action groups.
package com.intellij.openapi.actionSystem

abstract class ActionGroup : AnAction()
