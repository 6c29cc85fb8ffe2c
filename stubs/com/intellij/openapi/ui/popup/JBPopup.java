// Stand-in for the host IDE's popup.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;

public interface JBPopup extends Disposable {
  void cancel();

  boolean isVisible();

  boolean isDisposed();
}
