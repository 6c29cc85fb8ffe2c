// Stand-in for the host's core platform data keys.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.module.Module;
import java.awt.Component;

/**
 * Holds only four keys; the host's class has more.
 */
public class PlatformCoreDataKeys {
  public static final DataKey<Object> SELECTED_ITEM = DataKey.create("selectedItem");
  public static final DataKey<Object[]> SELECTED_ITEMS = DataKey.create("selectedItems");
  public static final DataKey<Module> MODULE = DataKey.create("module");
  public static final DataKey<Component> CONTEXT_COMPONENT = DataKey.create("contextComponent");
}
