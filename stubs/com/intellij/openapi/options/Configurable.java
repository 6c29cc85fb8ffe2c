// Stand-in for the host IDE's settings pages: a named page; one may also provide a top component (a center part and
// a controller that sets its left part and shows progress).
package com.intellij.openapi.options;

import java.awt.Component;

public interface Configurable extends UnnamedConfigurable {
  String getDisplayName();

  interface TopComponentProvider {
    Component getCenterComponent(TopComponentController controller);
  }

  interface TopComponentController {
    void setLeftComponent(Component component);

    void showProgress(boolean start);
  }
}
