// Stand-in for the host IDE's computation callback.
package com.intellij.openapi.util;

public interface Computable<T> {
  T compute();
}
