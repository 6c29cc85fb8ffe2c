// Stand-in for the host IDE's processor callback: answers whether to go on.
package com.intellij.util;

public interface Processor<T> {
  boolean process(T t);
}
