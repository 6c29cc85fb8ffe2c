package com.jetbrains.rdserver.ui.popup.settings

import com.jetbrains.rd.ide.model.BeAbstractPopup
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

/** The content of a popup shown to a client: the component the backend holds and the model the client shows of it. */
abstract class BePopupContentProvider {
  private var finalRunnable: Runnable? = null

  /** Adjusts the popup's settings to this content. */
  open fun modifySettings(settings: BePopupSettings) {}

  fun setFinalRunnable(runnable: Runnable?) {
    finalRunnable = runnable
  }

  /** What runs when the popup has closed. */
  fun getFinalRunnable(): Runnable? = finalRunnable

  abstract fun getInitialContent(): JComponent

  /** The model of the content, living for [lifetime]; [BePopupSettings.getBeModel] completes it with the settings. */
  abstract fun createBeModel(lifetime: Lifetime): BeAbstractPopup
}
