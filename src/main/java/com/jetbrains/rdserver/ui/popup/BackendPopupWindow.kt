package com.jetbrains.rdserver.ui.popup

import java.awt.Window
import javax.swing.JWindow

/** The backend's window for a focusable popup shown on the client: the client's events addressed to the popup land here. */
class BackendPopupWindow(owner: Window?) : JWindow(owner)
