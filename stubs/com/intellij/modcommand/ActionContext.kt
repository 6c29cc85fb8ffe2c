// Stand-in for the host IDE's context of an action (only the type: nothing here reads it).
package com.intellij.modcommand

class ActionContext
