// Stand-in for the host IDE's popup. There is no screen here, so showing a popup marks it visible (told to its
// listeners and the popup stack) and cancelling it hides it again.
package com.intellij.ui.popup;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.*;
import com.intellij.ui.CaptionPanel;
import com.intellij.ui.TitlePanel;
import com.intellij.ui.awt.RelativePoint;
import java.awt.*;
import java.awt.event.InputEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class AbstractPopup implements JBPopup {
  private final JComponent myContent;
  private final boolean myModalContext;
  private final boolean myPersistent;
  private final List<JBPopupListener> myListeners = new CopyOnWriteArrayList<>();
  private String myCaption;
  private Runnable myFinalRunnable;
  private boolean myRequestFocus;
  private Dimension myMinimumSize;
  private Dimension mySize;
  private boolean myVisible;
  private boolean myDisposed;
  private boolean myOk;

  public AbstractPopup() {
    this(new JPanel(), false, false);
  }

  public AbstractPopup(JComponent content, boolean modalContext, boolean persistent) {
    myContent = content;
    myModalContext = modalContext;
    myPersistent = persistent;
  }

  public static Window getCurrentWindow(Project project) {
    return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
  }

  /**
   * Every show method comes here and ignores its place arguments. Unlike the platform popup,
   * nothing is laid out or positioned: only the listeners' beforeShown, the popup stack and the
   * visible flag change.
   */
  private void showAt() {
    if (!canShow()) return;
    LightweightWindowEvent event = new LightweightWindowEvent(this);
    for (JBPopupListener listener : myListeners) listener.beforeShown(event);
    beforeShow();
    myVisible = true;
  }

  protected void beforeShow() {
    StackingPopupDispatcher.getInstance().onPopupShown(this);
  }

  public boolean canShow() {
    return !myVisible && !myDisposed;
  }

  public void show(RelativePoint point) {
    showAt();
  }

  public void showInCenterOf(Component component) {
    showAt();
  }

  public void showUnderneathOf(Component component) {
    showAt();
  }

  public void showUnderneathOf(Component component, boolean useAlignment) {
    showAt();
  }

  public void showInBestPositionFor(DataContext dataContext) {
    showAt();
  }

  public void showInBestPositionFor(Editor editor) {
    showAt();
  }

  public void showInScreenCoordinates(Component owner, Point point) {
    showAt();
  }

  public void showInFocusCenter() {
    showAt();
  }

  public void showCenteredInCurrentWindow(Project project) {
    showAt();
  }

  protected void showImpl(PopupShowOptionsBuilder showOptions) {
    showAt();
  }

  public Point getBestPositionFor(DataContext dataContext) {
    return JBPopupFactory.getInstance().guessBestPopupLocation(dataContext).getScreenPoint();
  }

  public void moveToFitScreen() {
  }

  @Override
  public void cancel() {
    cancel(null);
  }

  /**
   * Only hides and ignores the event, whereas the platform popup's cancel also disposes it. A
   * popup cancelled here stays undisposed and can be shown again.
   */
  public void cancel(InputEvent e) {
    hide();
  }

  private void hide() {
    if (!myVisible) return;
    myVisible = false;
    StackingPopupDispatcher.getInstance().onPopupHidden(this);
    LightweightWindowEvent event = new LightweightWindowEvent(this, myOk);
    for (JBPopupListener listener : myListeners) listener.onClosed(event);
    if (myFinalRunnable != null) myFinalRunnable.run();
  }

  @Override
  public void dispose() {
    if (myDisposed) return;
    hide();
    myDisposed = true;
  }

  @Override
  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public boolean isVisible() {
    return myVisible;
  }

  public boolean isFocused() {
    return myVisible && myRequestFocus;
  }

  public boolean isNativePopup() {
    return false;
  }

  public boolean isPersistent() {
    return myPersistent;
  }

  public boolean isModalContext() {
    return myModalContext;
  }

  public JComponent getContent() {
    return myContent;
  }

  public JComponent getComponent() {
    return myContent;
  }

  /**
   * Always null here, whereas the platform popup gives the project it was made for.
   */
  public Project getProject() {
    return null;
  }

  public CaptionPanel getTitle() {
    TitlePanel title = new TitlePanel(null, null);
    if (myCaption != null) title.setText(myCaption);
    return title;
  }

  public void setCaption(String caption) {
    myCaption = caption;
  }

  public void setAdText(String s, int alignment) {
  }

  public void setFinalRunnable(Runnable finalRunnable) {
    myFinalRunnable = finalRunnable;
  }

  public void setRequestFocus(boolean requestFocus) {
    myRequestFocus = requestFocus;
  }

  public void setMinimumSize(Dimension size) {
    myMinimumSize = size;
  }

  public void setSpeedSearchAlwaysShown() {
  }

  public void setSpeedSearchEmptyText(String text) {
  }

  public void setOk(boolean ok) {
    myOk = ok;
  }

  public void setSize(Dimension size) {
    mySize = size;
  }

  public Dimension getSize() {
    Dimension size = mySize != null ? mySize : getContent().getPreferredSize();
    return myMinimumSize == null ? size : new Dimension(Math.max(size.width, myMinimumSize.width), Math.max(size.height, myMinimumSize.height));
  }

  public void pack(boolean width, boolean height) {
    Dimension preferred = getContent().getPreferredSize();
    Dimension size = getSize();
    mySize = new Dimension(width ? preferred.width : size.width, height ? preferred.height : size.height);
  }

  public void addListener(JBPopupListener listener) {
    myListeners.add(listener);
  }

  public void removeListener(JBPopupListener listener) {
    myListeners.remove(listener);
  }
}
