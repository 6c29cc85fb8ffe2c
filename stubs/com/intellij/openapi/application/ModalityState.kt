// Stand-in for the host IDE's modality states: no modal dialogs are shown here, so every state is non-modal.
package com.intellij.openapi.application

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class ModalityState private constructor(private val name: String) {
  override fun toString() = name

  companion object {
    @JvmField
    val NON_MODAL = ModalityState("NON_MODAL")
    private val ANY = ModalityState("ANY")

    @JvmStatic
    fun any(): ModalityState = ANY

    @JvmStatic
    fun defaultModalityState(): ModalityState = NON_MODAL

    @JvmStatic
    fun nonModal(): ModalityState = NON_MODAL

    @JvmStatic
    fun current(): ModalityState = NON_MODAL
  }
}

class ModalityStateElement(val modalityState: ModalityState) : AbstractCoroutineContextElement(ModalityStateElement) {
  companion object Key : CoroutineContext.Key<ModalityStateElement>
}

fun ModalityState.asContextElement(): CoroutineContext = ModalityStateElement(this)
