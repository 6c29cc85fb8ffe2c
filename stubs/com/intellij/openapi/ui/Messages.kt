// Stand-in for the host IDE's message dialogs, shown with Swing's option pane.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import javax.swing.Icon
import javax.swing.JOptionPane
import javax.swing.UIManager

object Messages {
  const val OK = 0
  const val CANCEL = 2

  @JvmStatic
  fun getWarningIcon(): Icon? = UIManager.getIcon("OptionPane.warningIcon")

  @JvmStatic
  fun getErrorIcon(): Icon? = UIManager.getIcon("OptionPane.errorIcon")

  /**
   * The project argument is ignored and the dialog has no parent, whereas the IDE's dialogs are
   * placed over the project's window.
   */
  @JvmStatic
  fun showMessageDialog(project: Project?, message: String, title: String, icon: Icon?) =
    JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE, icon)

  @JvmStatic
  fun showOkCancelDialog(project: Project?, message: String, title: String, okText: String, cancelText: String, icon: Icon?): Int {
    val choice = JOptionPane.showOptionDialog(null, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
                                              icon, arrayOf(okText, cancelText), okText)
    return if (choice == 0) OK else CANCEL
  }
}
