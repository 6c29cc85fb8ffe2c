// Stand-in for the host platform's conversion of an icon into its protocol model.
package com.jetbrains.rd.ui.icons

import com.jetbrains.ide.model.uiautomation.IconModel
import javax.swing.Icon

fun toModel(icon: Icon): IconModel = IconModel(icon.toString(), icon.iconWidth, icon.iconHeight)
