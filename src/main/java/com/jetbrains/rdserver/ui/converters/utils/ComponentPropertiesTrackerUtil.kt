package com.jetbrains.rdserver.ui.converters.utils

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.utils.ComponentConverterUtil.initDefaultProperties
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import java.beans.PropertyChangeListener
import javax.swing.JComponent

/** Keeps a converted control in step with its Swing component, for a lifetime, while its options track the component. */
object ComponentPropertiesTrackerUtil {
  private val DEFAULT_PROPERTIES = setOf("enabled", "focusable", JComponent.TOOL_TIP_TEXT_KEY)

  /** Sets the control's visibility, enabled and focusable state and tooltip from the component, and follows them. */
  fun trackComponentDefaultProperties(component: JComponent, trackOptions: TrackOptions, control: BeControl, lifetime: Lifetime) {
    control.initDefaultProperties(component)
    if (!trackOptions.componentChangeTrack) return

    val propertyListener = PropertyChangeListener {
      if (it.propertyName in DEFAULT_PROPERTIES) control.initDefaultProperties(component)
    }
    val visibilityListener = object : ComponentAdapter() {
      override fun componentShown(e: ComponentEvent) = control.initDefaultProperties(component)

      override fun componentHidden(e: ComponentEvent) = control.initDefaultProperties(component)
    }
    lifetime.bracketIfAlive({
                              component.addPropertyChangeListener(propertyListener)
                              component.addComponentListener(visibilityListener)
                            }, {
                              component.removePropertyChangeListener(propertyListener)
                              component.removeComponentListener(visibilityListener)
                            })
  }

  /** Hands [onChange] the component's client property [name] now and, while tracked, each new value of it. */
  fun trackComponentNamedProperty(component: JComponent, name: String, trackOptions: TrackOptions, lifetime: Lifetime,
                                  onChange: (Any?) -> Unit) {
    onChange(component.getClientProperty(name))
    if (!trackOptions.componentChangeTrack) return
    val listener = PropertyChangeListener { onChange(it.newValue) }
    lifetime.bracketIfAlive({ component.addPropertyChangeListener(name, listener) },
                            { component.removePropertyChangeListener(name, listener) })
  }
}
