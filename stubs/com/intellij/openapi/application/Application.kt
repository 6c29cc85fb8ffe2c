// Stand-in for the host IDE's application: its services, its event dispatch thread (the AWT one) and the
// EDT coroutine dispatcher.
package com.intellij.openapi.application

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.util.messages.MessageBus
import java.awt.EventQueue
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

open class Application : ComponentManager() {
  override fun acceptsService(service: PluginDescriptor.Service) = service.level == "application" && service.client == null

  fun invokeLater(runnable: Runnable) = EventQueue.invokeLater(runnable)

  /** Every modality state is non-modal here, so the runnable runs as soon as the EDT is free. */
  @Suppress("UNUSED_PARAMETER")
  fun invokeLater(runnable: Runnable, state: ModalityState) = EventQueue.invokeLater(runnable)

  val messageBus: MessageBus = MessageBus()
}

object ApplicationManager {
  private val application = Application()

  @JvmStatic
  fun getApplication(): Application = application
}

private object EdtDispatcher : CoroutineDispatcher() {
  override fun isDispatchNeeded(context: CoroutineContext) = !EventQueue.isDispatchThread()

  override fun dispatch(context: CoroutineContext, block: Runnable) = EventQueue.invokeLater(block)
}

@Suppress("UnusedReceiverParameter")
val Dispatchers.EDT: CoroutineDispatcher get() = EdtDispatcher
