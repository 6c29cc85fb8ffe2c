// Stand-in for the host IDE's extended tool window interface: its decorator and its decoration (icon, gear actions).
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowType;
import com.intellij.openapi.wm.impl.InternalDecorator;
import javax.swing.Icon;

public interface ToolWindowEx extends ToolWindow {
  InternalDecorator getDecorator();
  ToolWindowDecoration getDecoration();
  ToolWindowType getInternalType();

  final class ToolWindowDecoration {
    public ToolWindowDecoration(Icon icon, ActionGroup actionGroup) {
    }
  }
}
