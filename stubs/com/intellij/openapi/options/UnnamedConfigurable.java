// Stand-in for the host IDE's settings pages without a name: a component that edits settings, told whether it has
// changes, to apply them or to reset itself to the settings in force.
package com.intellij.openapi.options;

import javax.swing.JComponent;

public interface UnnamedConfigurable {
  JComponent createComponent();

  boolean isModified();

  void apply() throws ConfigurationException;

  default void reset() {
  }

  default void disposeUIResources() {
  }
}
