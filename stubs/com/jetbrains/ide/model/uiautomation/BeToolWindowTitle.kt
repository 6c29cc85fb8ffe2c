// Stand-in for the protocol's generated tool window title model.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty

class BeToolWindowTitle(val text: IProperty<String>)
