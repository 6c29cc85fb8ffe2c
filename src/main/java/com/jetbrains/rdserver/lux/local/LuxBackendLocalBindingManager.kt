/*
 * Walks a Lux window's component tree and hands each JComponent that a registered binder accepts
 * to that binder. It then keeps the resulting local component's bounds, in window coordinates, in
 * step with the host component. Each binding gets a lifetime nested in the caller's, so ending the
 * caller's lifetime also ends every binding and removes its listener.
 */
package com.jetbrains.rdserver.lux.local

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.LxRectangle
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import java.awt.Component
import java.awt.Container
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import javax.swing.JComponent
import javax.swing.SwingUtilities

/** Binds the components of a Lux window that a registered binder accepts as local components of its panel. */
internal object LuxBackendLocalBindingManager {
  private val BINDERS = ExtensionPointName<LuxBackendLocalBinder>("com.jetbrains.rdserver.luxLocalBinder")

  /** Walks the adapter's window; each component a binder accepts is bound for [lifetime], its subtree skipped. */
  fun bindLocalComponentsIfNeeded(lifetime: Lifetime, adapter: LuxComponentAdapter) {
    val binders = BINDERS.extensionList
    // With no binders registered, the walk is skipped.
    if (binders.isEmpty()) return

    fun visit(component: Component) {
      if (component is JComponent) {
        // Binders are asked in extension order, and the first to accept wins; later ones aren't
        // asked.
        val binder = binders.firstOrNull { it.accept(component, adapter) == LuxBackendLocalBinder.AcceptBehavior.ACCEPT_SKIP_SUBTREE }
        if (binder != null) {
          bind(lifetime, binder, component, adapter)
          // Returning here keeps the accepted component's children out of the walk.
          return
        }
      }
      (component as? Container)?.components?.forEach(::visit)
    }
    visit(adapter.window)
  }

  private fun bind(lifetime: Lifetime, binder: LuxBackendLocalBinder, component: JComponent, adapter: LuxComponentAdapter) {
    val bindingLifetime = lifetime.createNested()
    val info = binder.bind(bindingLifetime, component, adapter)
    if (info == null) {
      // A binder that can't bind gets its nested lifetime ended at once, releasing anything it
      // attached to it.
      bindingLifetime.terminate()
      return
    }
    val host = info.hostComponent
    fun updateBounds() {
      // Moves the host's bounds from its parent's coordinates to the window's: a host at (10,5) in
      // a parent whose origin is at (100,40) in the window gives (110,45).
      val bounds = SwingUtilities.convertRectangle(host.parent, host.bounds, adapter.window)
      info.localComponent.bounds.set(LxRectangle(bounds.x, bounds.y, bounds.width, bounds.height))
    }
    // Sets the bounds once now, since the listener only reports later moves and resizes.
    updateBounds()
    val listener = object : ComponentAdapter() {
      override fun componentMoved(e: ComponentEvent) = updateBounds()

      override fun componentResized(e: ComponentEvent) = updateBounds()
    }
    // Adds the listener only while the binding is alive and removes it when the binding ends.
    bindingLifetime.bracketIfAlive({ host.addComponentListener(listener) }, { host.removeComponentListener(listener) })
    adapter.addLocalComponent(bindingLifetime, info.localComponent)
  }
}
