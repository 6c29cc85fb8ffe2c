package com.jetbrains.rdserver.lux.local

import com.jetbrains.rd.ide.model.LxLocalComponent
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import javax.swing.JComponent

/**
 * Picks components of a Lux window that the client shows with its own means (local components) instead of as part
 * of the window's image; binders are registered under the extension point "com.jetbrains.rdserver.luxLocalBinder".
 */
internal interface LuxBackendLocalBinder {
  enum class AcceptBehavior {
    /** The component becomes a local component; its children go with it. */
    ACCEPT_SKIP_SUBTREE,
    DO_NOT_ACCEPT,
  }

  /** The local component's model and the component whose bounds it takes in the window. */
  class BindingInfo(val localComponent: LxLocalComponent, val hostComponent: JComponent)

  fun accept(component: JComponent, adapter: LuxComponentAdapter): AcceptBehavior

  /** Makes the local component of an accepted component for [lifetime]; null when it can't. */
  fun bind(lifetime: Lifetime, component: JComponent, adapter: LuxComponentAdapter): BindingInfo?
}
