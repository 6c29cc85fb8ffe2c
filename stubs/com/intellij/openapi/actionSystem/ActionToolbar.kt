// Stand-in for the host IDE's action toolbars (only the type).
package com.intellij.openapi.actionSystem

interface ActionToolbar
