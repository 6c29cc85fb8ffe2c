// Stand-in for the host IDE's message dialogs: no dialog is shown here, the message goes to standard error.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import javax.swing.Icon
import javax.swing.UIManager

object Messages {
  @JvmStatic
  fun getErrorIcon(): Icon? = UIManager.getIcon("OptionPane.errorIcon")

  @Suppress("UNUSED_PARAMETER")
  @JvmStatic
  fun showMessageDialog(project: Project?, message: String, title: String, icon: Icon?) {
    System.err.println("[$title${project?.let { " - ${it.name}" }.orEmpty()}] $message")
  }
}
