// Stand-in for the protocol's generated Be UI model: a control that shows a backend window through a Lux panel.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.ide.model.LxPanel

class BeLuxPanel(val panel: LxPanel) : BeControl()
