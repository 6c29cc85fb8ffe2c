// Stand-in for the host IDE's actions that say where they stand in a list of actions.
package com.intellij.codeInsight.intention;

public interface PriorityAction {
  Priority getPriority();

  enum Priority { TOP, HIGH, NORMAL, LOW, BOTTOM }
}
