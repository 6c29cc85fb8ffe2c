// Stand-in for the host IDE's builder of chooser popups over a list, table or tree: it applies what concerns the
// chooser component to it, keeps the options that its popup and getters read (the others have no effect here), and
// creates a popup holding the chooser in a scroll pane.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.ui.GenericListComponentUpdater;
import com.intellij.openapi.util.Computable;
import com.intellij.ui.ActiveComponent;
import com.intellij.ui.JBSplitter;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.popup.AbstractPopup;
import com.intellij.util.Consumer;
import com.intellij.util.Function;
import com.intellij.util.Processor;
import java.awt.*;
import java.awt.event.ActionListener;
import java.util.*;
import java.util.List;
import javax.swing.*;

public class PopupChooserBuilder<T> implements IPopupChooserBuilder<T> {
  private final JComponent myChooserComponent;
  private final Map<String, Object> myOptions = new HashMap<>();
  private final List<JBPopupListener> myListeners = new ArrayList<>();

  public PopupChooserBuilder(JTable table) {
    myChooserComponent = table;
  }

  public PopupChooserBuilder(JList<T> list) {
    myChooserComponent = list;
  }

  public PopupChooserBuilder(JTree tree) {
    myChooserComponent = tree;
  }

  private PopupChooserBuilder<T> set(String option, Object value) {
    myOptions.put(option, value);
    return this;
  }

  private boolean flag(String option, boolean byDefault) {
    Object value = myOptions.get(option);
    return value == null ? byDefault : (Boolean)value;
  }

  @SuppressWarnings("unchecked")
  private JList<T> list() {
    return myChooserComponent instanceof JList ? (JList<T>)myChooserComponent : null;
  }

  public PopupChooserBuilder<T> setTitle(String title) { return set("title", title); }
  /**
   * Both item-chosen callbacks are dropped here, so picking an item runs nothing, unlike the IDE
   * builder, which calls them when the user chooses.
   */
  public IPopupChooserBuilder<T> setItemChosenCallback(Consumer<? super T> callback) { return this; }
  public IPopupChooserBuilder<T> setItemsChosenCallback(Consumer<? super Set<T>> callback) { return this; }
  public PopupChooserBuilder<T> setItemChosenCallback(Runnable runnable) { return this; }
  public PopupChooserBuilder<T> setSouthComponent(JComponent cmp) { return set("south", cmp); }
  public PopupChooserBuilder<T> setEastComponent(JComponent cmp) { return set("east", cmp); }
  /**
   * Pinning, resizing, moving and dimension-service settings are ignored in this stub, while the
   * IDE builder passes them on to the popup it creates.
   */
  public PopupChooserBuilder<T> setCouldPin(Processor<? super JBPopup> callback) { return this; }
  public PopupChooserBuilder<T> setRequestFocus(boolean requestFocus) { return set("requestFocus", requestFocus); }
  public PopupChooserBuilder<T> setResizable(boolean forceResizable) { return this; }
  public PopupChooserBuilder<T> setMovable(boolean forceMovable) { return this; }
  public PopupChooserBuilder<T> setDimensionServiceKey(String key) { return this; }
  public PopupChooserBuilder<T> setUseDimensionServiceForXYLocation(boolean use) { return this; }
  public PopupChooserBuilder<T> setCommandButton(ActiveComponent commandButton) { return this; }
  public PopupChooserBuilder<T> setModalContext(boolean modalContext) { return set("modalContext", modalContext); }
  public PopupChooserBuilder<T> setMinSize(Dimension dimension) { return set("minSize", dimension); }
  public PopupChooserBuilder<T> registerKeyboardAction(KeyStroke keyStroke, ActionListener actionListener) {
    myChooserComponent.registerKeyboardAction(actionListener, keyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
    return this;
  }
  /**
   * Cancel-key, cancel-callback and window-deactivation settings have no effect here, whereas the
   * IDE builder applies them to the popup.
   */
  public PopupChooserBuilder<T> setCancelKeyEnabled(boolean enabled) { return this; }
  public PopupChooserBuilder<T> setCancelCallback(Computable<Boolean> callback) { return this; }
  public PopupChooserBuilder<T> setCancelOnClickOutside(boolean cancelOnClickOutside) { return set("cancelOnClickOutside", cancelOnClickOutside); }
  public PopupChooserBuilder<T> setCancelOnWindowDeactivation(boolean cancel) { return this; }
  public IPopupChooserBuilder<T> setCancelOnOtherWindowOpen(boolean cancel) { return this; }
  public PopupChooserBuilder<T> setSettingButton(Component button) { return this; }
  public PopupChooserBuilder<T> addListener(JBPopupListener listener) {
    myListeners.add(listener);
    return this;
  }
  /**
   * Only the namer is kept, and no filtering field is ever built; the IDE builder turns on
   * speed-search filtering of the items with it.
   */
  public PopupChooserBuilder<T> setFilteringEnabled(Function<Object, String> namer) { return set("namer", namer); }
  public PopupChooserBuilder<T> setNamerForFiltering(Function<? super T, String> namer) { return set("namer", namer); }
  public PopupChooserBuilder<T> setFilterAlwaysVisible(boolean state) { return this; }
  public PopupChooserBuilder<T> setAutoSelectIfEmpty(boolean autoSelect) { return this; }
  public PopupChooserBuilder<T> setAutoselectOnMouseMove(boolean doAutoSelect) { return set("autoselectOnMouseMove", doAutoSelect); }
  public PopupChooserBuilder<T> setCloseOnEnter(boolean closeOnEnter) { return this; }
  public IPopupChooserBuilder<T> setAutoPackHeightOnFiltering(boolean autoPack) { return set("autoPackHeight", autoPack); }
  public PopupChooserBuilder<T> addAdditionalChooseKeystroke(KeyStroke keyStroke) { return this; }
  public PopupChooserBuilder<T> setContentSplitter(JBSplitter splitter) { return this; }
  public PopupChooserBuilder<T> setAdText(String ad) { return setAdText(ad, SwingConstants.LEFT); }
  /**
   * The alignment is dropped and createPopup always uses left, unlike the IDE builder, which keeps
   * the given alignment.
   */
  public PopupChooserBuilder<T> setAdText(String ad, int alignment) { return set("adText", ad); }
  public PopupChooserBuilder<T> setFocusOwners(Component[] focusOwners) { return this; }
  public PopupChooserBuilder<T> setAlpha(float alpha) { return this; }
  public PopupChooserBuilder<T> setMayBeParent(boolean mayBeParent) { return this; }
  public IPopupChooserBuilder<T> withHintUpdateSupply() { return this; }
  public IPopupChooserBuilder<T> setItemSelectedCallback(Consumer<? super T> c) { return this; }

  public IPopupChooserBuilder<T> setSelectionMode(int selection) {
    if (list() != null) list().setSelectionMode(selection);
    return this;
  }

  public IPopupChooserBuilder<T> setSelectedValue(T preselection, boolean shouldScroll) {
    if (list() != null) list().setSelectedValue(preselection, shouldScroll);
    return this;
  }

  public IPopupChooserBuilder<T> setFont(Font f) {
    myChooserComponent.setFont(f);
    return this;
  }

  public IPopupChooserBuilder<T> setRenderer(ListCellRenderer<? super T> renderer) {
    if (list() != null) list().setCellRenderer(renderer);
    return this;
  }

  public IPopupChooserBuilder<T> setAccessibleName(String title) {
    myChooserComponent.getAccessibleContext().setAccessibleName(title);
    return this;
  }

  public IPopupChooserBuilder<T> setVisibleRowCount(int visibleRowCount) {
    if (list() != null) list().setVisibleRowCount(visibleRowCount);
    return set("visibleRowCount", visibleRowCount);
  }

  public int getVisibleRowCount() {
    Object count = myOptions.get("visibleRowCount");
    return count == null ? 15 : (Integer)count;
  }

  public boolean isAutoselectOnMouseMove() { return flag("autoselectOnMouseMove", true); }
  public boolean isAutoPackHeightOnFiltering() { return flag("autoPackHeight", true); }

  @SuppressWarnings("unchecked")
  public Function<? super T, String> getItemsNamer() { return (Function<? super T, String>)myOptions.get("namer"); }

  public GenericListComponentUpdater<T> getBackgroundUpdater() { return null; }
  public JComponent getChooserComponent() { return myChooserComponent; }
  public JComponent getPreferableFocusComponent() { return myChooserComponent; }

  public void addCenterComponentToContentPane(JPanel contentPane, JComponent component) {
    contentPane.add(component, BorderLayout.CENTER);
  }

  @Override
  public JBPopup createPopup() {
    JPanel contentPane = new JPanel(new BorderLayout());
    addCenterComponentToContentPane(contentPane, new JBScrollPane(myChooserComponent));
    if (myOptions.get("south") != null) contentPane.add((Component)myOptions.get("south"), BorderLayout.SOUTH);
    if (myOptions.get("east") != null) contentPane.add((Component)myOptions.get("east"), BorderLayout.EAST);
    AbstractPopup popup = new AbstractPopup(contentPane, flag("modalContext", true), !flag("cancelOnClickOutside", true));
    if (myOptions.get("title") != null) popup.setCaption((String)myOptions.get("title"));
    popup.setAdText((String)myOptions.get("adText"), SwingConstants.LEFT);
    popup.setRequestFocus(flag("requestFocus", true));
    popup.setMinimumSize((Dimension)myOptions.get("minSize"));
    myListeners.forEach(popup::addListener);
    return popup;
  }
}
