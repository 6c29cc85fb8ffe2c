package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.ui.popup.PopupAnchor
import com.intellij.util.application
import com.jetbrains.rd.ide.model.BeComponentAnchor
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ViewableMap

internal fun PopupAnchor.toBeComponentAnchor(): BeComponentAnchor = BeComponentAnchor.valueOf(name)

/** Runs [action] once, later on the EDT in [modality], when the entry of [key] is removed while [lifetime] lives. */
internal fun <K : Any, V : Any> ViewableMap<K, V>.adviseRemoveItem(lifetime: Lifetime, key: K, modality: ModalityState, action: () -> Unit) {
  val adviseLifetime = lifetime.createNested()
  advise(adviseLifetime) { event ->
    if (event is ViewableMap.Event.Remove && event.key == key) {
      adviseLifetime.terminate()
      application.invokeLater({ if (lifetime.isAlive) action() }, modality)
    }
  }
}
