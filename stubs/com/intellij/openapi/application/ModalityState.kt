// Stand-in for the host IDE's modality states: no modal dialogs are shown here, so every state is non-modal and a
// coroutine needs no modality in its context.
package com.intellij.openapi.application

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class ModalityState private constructor(private val name: String) {
  override fun toString() = name

  companion object {
    private val NON_MODAL = ModalityState("NON_MODAL")
    private val ANY = ModalityState("ANY")

    @JvmStatic
    fun any(): ModalityState = ANY

    @JvmStatic
    fun current(): ModalityState = NON_MODAL
  }
}

@Suppress("UnusedReceiverParameter")
fun ModalityState.asContextElement(): CoroutineContext = EmptyCoroutineContext
