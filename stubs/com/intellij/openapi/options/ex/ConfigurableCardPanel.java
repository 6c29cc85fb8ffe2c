// Stand-in for the host IDE's settings card panel: creates a page's component, reset to the settings in force.
package com.intellij.openapi.options.ex;

import com.intellij.openapi.options.Configurable;
import javax.swing.JComponent;

public class ConfigurableCardPanel {
  public static JComponent createConfigurableComponent(Configurable configurable) {
    JComponent component = configurable.createComponent();
    if (component != null) configurable.reset();
    return component;
  }
}
