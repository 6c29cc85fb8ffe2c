/*
 * Turns a Swing component tree into the client's Be controls. toBeModel picks a converter by the
 * component's type. Containers recurse into their children through toBeModel again. Labels and
 * containers both finish through withSwingProperties, which adds the tracked default properties,
 * the border and the size constraints. Listeners are added only when the options track component
 * changes, and they are removed when the lifetime ends, so that lifetime must last as long as the
 * returned control is used.
 */
package com.jetbrains.rdserver.ui.converters

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BePanel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.utils.ComponentConverterUtil
import com.jetbrains.rdserver.ui.converters.utils.ComponentPropertiesTrackerUtil
import java.awt.Component
import java.awt.Container
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel

/** Converts this component for the client with the converter of its kind: combo boxes, labels, other containers. */
fun Component.toBeModel(trackOptions: TrackOptions, lifetime: Lifetime): BeControl = when (this) {
  is JComboBox<*> -> {
    // The element type of a JComboBox is erased at runtime, so only the JComboBox type is known
    // here and the cast is unchecked.
    @Suppress("UNCHECKED_CAST")
    JComboBoxConverter<Any?>().convert(this as JComboBox<Any?>, trackOptions, lifetime)
  }
  is JLabel -> LabelConverter.convert(this, trackOptions, lifetime)
  else -> ContainerConverter.convert(this, trackOptions, lifetime)
}

/**
 * Gives Java callers a static function named convertToBeModel over the extension.
 */
@JvmName("convertToBeModel")
fun toBeModel(component: Component, trackOptions: TrackOptions, lifetime: Lifetime): BeControl =
  component.toBeModel(trackOptions, lifetime)

/** Gives [control] the component's default properties (followed while tracked), border and size constraints. */
private fun JComponent.withSwingProperties(control: BeControl, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
  ComponentPropertiesTrackerUtil.trackComponentDefaultProperties(this, trackOptions, control, lifetime)
  return with(ComponentConverterUtil) {
    control.withBorder(this@withSwingProperties, trackOptions.conversionContext)
      .withSizeConstraints(this@withSwingProperties, trackOptions.conversionContext)
  }
}

/** A label's text (with its colour and mnemonic) as a Be label. */
private object LabelConverter : RdConverter<JLabel> {
  override fun convert(component: JLabel, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
    val label = BeLabel(false)
    fun update() = with(ComponentConverterUtil) {
      label.setTextFrom(component.text, component.foreground, component.displayedMnemonicIndex)
    }
    update()
    if (trackOptions.componentChangeTrack) {
      // The listener is registered for the text property only. Each update rereads the text,
      // foreground and mnemonic together, so a colour or mnemonic change is sent along with the
      // next text change.
      val listener = java.beans.PropertyChangeListener { update() }
      // bracketIfAlive adds the listener only while the lifetime is alive and removes it when the
      // lifetime ends.
      lifetime.bracketIfAlive({ component.addPropertyChangeListener("text", listener) },
                              { component.removePropertyChangeListener("text", listener) })
    }
    return component.withSwingProperties(label, trackOptions, lifetime)
  }
}

/** Any other component as a panel of its children's controls. */
private object ContainerConverter : RdConverter<Component> {
  override fun convert(component: Component, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
    val panel = BePanel()
    (component as? Container)?.components?.forEach { panel.children.add(it.toBeModel(trackOptions, lifetime)) }
    // A plain AWT component gets no border, size or tracked properties, because
    // withSwingProperties needs a JComponent.
    return (component as? JComponent)?.withSwingProperties(panel, trackOptions, lifetime) ?: panel
  }
}
