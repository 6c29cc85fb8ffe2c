/*
 * Tests that the action component handler builds a client button for a registered action from its
 * update, and that a click runs the action in the request's place. Each test works in a controller
 * session on a protocol of its own, and the session is disposed afterwards. The Greet action
 * records every place it is performed in, so the list shows whether a click reached the action.
 */
package com.jetbrains.rdserver.actions

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.components.service
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.ide.model.ActionComponentRequest
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class ActionComponentRequestHandlerTest {
  private val session = RemoteAppSessionImpl(ClientId("actions-client"), ClientType.CONTROLLER, Protocol("actions", Lifetime.Eternal))
  /**
   * The places Greet was performed in, in order; an empty list means no click reached an action.
   */
  private val places = mutableListOf<String>()

  private inner class Greet(private val enabled: Boolean) : AnAction("Greet") {
    override fun update(e: AnActionEvent) {
      e.presentation.isEnabled = enabled
      // The text includes the place, so the test can see that the update ran with the request's
      // place.
      e.presentation.text = "Greet in ${e.place}"
    }

    override fun actionPerformed(e: AnActionEvent) {
      places.add(e.place)
    }
  }

  @AfterEach
  fun dispose() = session.dispose()

  /**
   * Runs the handler on the EDT and blocks until it returns. The result is cast to BeButton, so
   * any other control type fails the test.
   */
  private fun component(lifetime: Lifetime, actionId: String) = runBlocking(Dispatchers.EDT) {
    ActionComponentRequestHandler(session.service<BackendAsyncActionHost>())(lifetime, ActionComponentRequest(actionId, "toolbar")) as BeButton
  }

  @Test
  fun `builds an action's control that performs the action`() {
    ActionManager.getInstance().registerAction("Test.Greet", Greet(enabled = true))
    val button = component(Lifetime.Eternal, "Test.Greet")
    assertEquals("Greet in toolbar", button.text)
    button.click.fire()
    assertEquals(listOf("toolbar"), places)
  }

  @Test
  fun `control follows the update, stops with its lifetime, and an unknown action fails`() {
    ActionManager.getInstance().registerAction("Test.Disabled", Greet(enabled = false))
    // A lifetime of its own, so the test can end it and check that clicks stop reaching the
    // action.
    val lifetime = LifetimeDefinition()
    val button = component(lifetime, "Test.Disabled")
    assertFalse(button.enabled.value)
    lifetime.terminate()
    // The click fires after termination but must not perform the action, so places stays empty.
    button.click.fire()
    assertEquals(emptyList<String>(), places)
    // An id with no registered action fails with IllegalArgumentException.
    assertThrows<IllegalArgumentException> { component(Lifetime.Eternal, "Test.Unknown") }
  }
}
