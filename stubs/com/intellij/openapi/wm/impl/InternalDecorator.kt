// Stand-in for the host IDE's tool window decorator: the panel that frames a tool window's component.
package com.intellij.openapi.wm.impl

import java.awt.BorderLayout
import javax.swing.JPanel

abstract class InternalDecorator : JPanel(BorderLayout())
