package com.jetbrains.rdserver.options

import com.intellij.openapi.application.EDT
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableGroup
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RemoteSettingsSession
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Color
import java.awt.Component
import java.awt.Container
import javax.swing.AbstractButton
import javax.swing.JComponent
import javax.swing.JLabel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Spotlights, on the settings pages shown to a client, the options that match the client's search text: the labels
 * and buttons of an installed page whose text holds it get a highlighted background until the search text changes.
 */
class BackendSpotlightsManager(
  @Suppress("unused") project: Project?,
  @Suppress("unused") groups: List<ConfigurableGroup>,
  private val session: RemoteSettingsSession,
  @Suppress("unused") lifetime: Lifetime,
  private val coroutineScope: CoroutineScope,
) {
  /** Follows the search text on [component], the page of [configurable], for [lifetime]. */
  fun installSpotlightPainter(component: JComponent, configurable: Configurable, lifetime: Lifetime) {
    val highlighted = HashMap<JComponent, Pair<Boolean, Color?>>()
    fun restore() {
      highlighted.forEach { (option, state) -> option.isOpaque = state.first; option.background = state.second }
      highlighted.clear()
    }
    session.searchText.advise(lifetime) { text ->
      coroutineScope.launch(Dispatchers.EDT) {
        restore()
        if (text.isNotBlank()) {
          options(component).filter { it.second.contains(text, ignoreCase = true) }.forEach { (option, _) ->
            highlighted[option] = option.isOpaque to option.background
            option.isOpaque = true
            option.background = SPOTLIGHT
          }
        }
        component.repaint()
      }
    }
    lifetime.onTermination { coroutineScope.launch(Dispatchers.EDT) { restore() } }
  }

  private fun options(component: Component): List<Pair<JComponent, String>> = when (component) {
    is JLabel -> listOf(component to component.text.orEmpty())
    is AbstractButton -> listOf(component to component.text.orEmpty())
    is Container -> component.components.flatMap(::options)
    else -> emptyList()
  }

  private companion object {
    val SPOTLIGHT = Color(255, 235, 120)
  }
}
