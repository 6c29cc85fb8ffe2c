/*
 * Builds chooser popups over a list, table or tree for one client session, recording each
 * configured option in a BePopupSettings or a BeListPopupContentProvider and also passing it on to
 * PopupChooserBuilder. Most setters write their argument to one of those two objects, then return
 * the base builder's result; some only delegate and record nothing. createPopup lets the session's
 * BackendFeelLuckyUiHelper run the base build. Depending on a flow state read from
 * BackendBeAbstractPopup, it then returns that popup unchanged, attaches the content provider to
 * it, or replaces it with a BackendBeAbstractPopup built from the recorded settings and provider.
 */
package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.ui.GenericListComponentUpdater
import com.intellij.openapi.ui.popup.IPopupChooserBuilder
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.PopupChooserBuilder
import com.intellij.openapi.util.Computable
import com.intellij.ui.ActiveComponent
import com.intellij.ui.JBSplitter
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.Consumer
import com.intellij.util.Function
import com.intellij.util.Processor
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper
import com.jetbrains.rdserver.ui.popup.settings.BeListPopupContentProvider
import com.jetbrains.rdserver.ui.popup.settings.BePopupSettings
import java.awt.Component
import java.awt.Dimension
import java.awt.Font
import java.awt.event.ActionListener
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.KeyStroke
import javax.swing.ListCellRenderer

/**
 * T is the item type seen by the callbacks and namers; the table and tree constructors take
 * untyped components, so for them T is bound only through those callbacks.
 */
class BackendBePopupChooserBuilder<T> : PopupChooserBuilder<T> {
  /**
   * Holds the popup options (title, footer, toolbars, cancel and sizing flags, listeners) and the
   * session that createPopup later uses to look up the helper.
   */
  private val settings: BePopupSettings
  /**
   * Wraps the same component that is handed to the base builder and collects the item-level
   * behaviour: chosen and selected callbacks, filtering, preselection scrolling, font and
   * autoselect.
   */
  private val contentProvider: BeListPopupContentProvider<T>

  /**
   * Each constructor builds the provider and settings, then lets the provider adjust the settings,
   * so the provider's changes are in place before any setter runs.
   */
  constructor(session: ClientAppSession, table: JTable) : super(table) {
    this.contentProvider = BeListPopupContentProvider<T>(table)
    this.settings = BePopupSettings(session)
    this.contentProvider.modifySettings(this.settings)
  }

  constructor(session: ClientAppSession, jList: JList<T>) : super(jList) {
    this.contentProvider = BeListPopupContentProvider<T>(jList)
    this.settings = BePopupSettings(session)
    this.contentProvider.modifySettings(this.settings)
  }

  constructor(session: ClientAppSession, tree: JTree) : super(tree) {
    this.contentProvider = BeListPopupContentProvider<T>(tree)
    this.settings = BePopupSettings(session)
    this.contentProvider.modifySettings(this.settings)
  }

  /**
   * Returns this builder itself instead of the base builder's return value, so chained calls keep
   * using this subclass.
   */
  override fun setTitle(title: String): PopupChooserBuilder<T> {
    this.settings.setTitle(title)

    super.setTitle(title)
    return this
  }

  /**
   * The three chosen-callback forms (single item, item set, plain Runnable) are stored in separate
   * provider slots, so setting one does not clear another.
   */
  override fun setItemChosenCallback(callback: Consumer<in T>): IPopupChooserBuilder<T> {
    this.contentProvider.setItemChosenCallBack(callback)

    return super.setItemChosenCallback(callback)
  }

  override fun setItemsChosenCallback(callback: Consumer<in Set<T>>): IPopupChooserBuilder<T> {
    this.contentProvider.setItemsChosenCallBack(callback)

    return super.setItemsChosenCallback(callback)
  }

  override fun setItemChosenCallback(runnable: Runnable): PopupChooserBuilder<T> {
    this.contentProvider.setItemChosenRunnable(runnable)

    return super.setItemChosenCallback(runnable)
  }

  override fun setSouthComponent(cmp: JComponent): PopupChooserBuilder<T> {
    this.settings.setFooter(cmp)

    return super.setSouthComponent(cmp)
  }

  /**
   * A null processor is passed through as is to both the settings and the base builder.
   */
  override fun setCouldPin(callback: Processor<in JBPopup>?): PopupChooserBuilder<T> {
    this.settings.setPinCallback(callback)

    return super.setCouldPin(callback)
  }

  override fun setRequestFocus(requestFocus: Boolean): PopupChooserBuilder<T> {
    this.settings.setRequestFocus(requestFocus)

    return super.setRequestFocus(requestFocus)
  }

  override fun setResizable(forceResizable: Boolean): PopupChooserBuilder<T> {
    this.settings.setResizable(forceResizable)

    return super.setResizable(forceResizable)
  }

  override fun setMovable(forceMovable: Boolean): PopupChooserBuilder<T> {
    this.settings.setMovable(forceMovable)

    return super.setMovable(forceMovable)
  }

  override fun setDimensionServiceKey(key: String?): PopupChooserBuilder<T> {
    this.settings.setDimensionServiceKey(key)

    return super.setDimensionServiceKey(key)
  }

  override fun setUseDimensionServiceForXYLocation(use: Boolean): PopupChooserBuilder<T> {
    this.settings.setUseKeyForXYLocation(use)

    return super.setUseDimensionServiceForXYLocation(use)
  }

  override fun setCommandButton(commandButton: ActiveComponent): PopupChooserBuilder<T> {
    this.settings.setRightToolbarComponent(commandButton)

    return super.setCommandButton(commandButton)
  }

  override fun setModalContext(modalContext: Boolean): PopupChooserBuilder<T> {
    this.settings.setModal(modalContext)

    return super.setModalContext(modalContext)
  }

  override fun setMinSize(dimension: Dimension?): PopupChooserBuilder<T> {
    this.settings.setMinimumSize(dimension)

    return super.setMinSize(dimension)
  }

  /**
   * The keystroke and listener are not recorded in the settings or the provider; they exist only
   * in the base builder.
   */
  override fun registerKeyboardAction(
    keyStroke: KeyStroke?,
    actionListener: ActionListener?,
  ): PopupChooserBuilder<T> {
    return super.registerKeyboardAction(keyStroke, actionListener)
  }

  override fun setCancelKeyEnabled(enabled: Boolean): PopupChooserBuilder<T> {
    this.settings.setCancelKeyEnabled(enabled)

    return super.setCancelKeyEnabled(enabled)
  }

  override fun setCancelCallback(callback: Computable<Boolean>?): PopupChooserBuilder<T> {
    this.settings.setCancelCallback(callback)

    return super.setCancelCallback(callback)
  }

  override fun setCancelOnClickOutside(cancelOnClickOutside: Boolean): PopupChooserBuilder<T> {
    this.settings.setCancelOnClickOutside(cancelOnClickOutside)

    return super.setCancelOnClickOutside(cancelOnClickOutside)
  }

  override fun setSettingButton(button: Component?): PopupChooserBuilder<T> {
    this.settings.setLeftToolbarComponent(button)

    return super.setSettingButton(button)
  }

  /**
   * Null listeners are appended to the settings list as well, with no check.
   */
  override fun addListener(listener: JBPopupListener?): PopupChooserBuilder<T> {
    settings.popupListeners.add(listener)

    return super.addListener(listener)
  }

  /**
   * The provider gets a namer only when checkFlowState returns 0 and namer is non-null; otherwise
   * it gets null. The base builder always receives the original namer. For example, a non-null
   * namer with flow state 1 enables filtering only in the base builder.
   */
  override fun setFilteringEnabled(namer: Function<Any, String?>?): PopupChooserBuilder<T> {
    val flowState = BackendBeAbstractPopup.checkFlowState()
    val newNamer: Function<Any, String?>?
    if (flowState != 0 || null == namer) {
      newNamer = null
    }
    else {
      // Wraps the untyped namer so the content provider can use it for filtering
      newNamer = object : Function<Any, String?> {
        override fun `fun`(input: Any?): String? {
          // Forwards the possibly null item unchanged, so the wrapper returns exactly what the
          // given namer returns.
          return namer.`fun`(input)
        }
      }
    }
    this.contentProvider.setNamerForFiltering(newNamer)

    return super.setFilteringEnabled(namer)
  }

  /**
   * Unlike setFilteringEnabled, this typed namer reaches the provider with no flow-state check.
   */
  override fun setNamerForFiltering(namer: Function<in T, String>?): PopupChooserBuilder<T> {
    this.contentProvider.setNamerForFiltering(namer)

    return super.setNamerForFiltering(namer)
  }

  override fun setFilterAlwaysVisible(state: Boolean): PopupChooserBuilder<T> {
    this.contentProvider.setFilterAlwaysVisible(state)

    return super.setFilterAlwaysVisible(state)
  }

  override fun setAutoSelectIfEmpty(autoSelect: Boolean): PopupChooserBuilder<T> {
    this.contentProvider.setAutoSelectIfEmpty(autoSelect)

    return super.setAutoSelectIfEmpty(autoSelect)
  }

  /**
   * The selection mode is not recorded; only the base builder sees it.
   */
  override fun setSelectionMode(selection: Int): IPopupChooserBuilder<T> {
    return super.setSelectionMode(selection)
  }

  /**
   * Only the scroll flag is recorded in the provider; the preselected value itself goes only to
   * the base builder.
   */
  override fun setSelectedValue(preselection: T, shouldScroll: Boolean): IPopupChooserBuilder<T> {
    this.contentProvider.setShouldScrollToPreselectedValue(shouldScroll)

    return super.setSelectedValue(preselection, shouldScroll)
  }

  /**
   * A null consumer is forwarded to both the provider and the base builder.
   */
  override fun setItemSelectedCallback(c: Consumer<in T>?): IPopupChooserBuilder<T> {
    this.contentProvider.setItemSelectedCallback(c)

    return super.setItemSelectedCallback(c)
  }

  override fun setFont(f: Font?): IPopupChooserBuilder<T> {
    this.contentProvider.setFont(f)

    return super.setFont(f)
  }

  override fun setRenderer(renderer: ListCellRenderer<in T>?): IPopupChooserBuilder<T> {
    return super.setRenderer(renderer)
  }

  override fun createPopup(): JBPopup {
    // Uses checkPopupFlowState, not the checkFlowState used for filtering, and reads it before
    // building so that one value decides the branch below.
    val flowState = BackendBeAbstractPopup.checkPopupFlowState()
    val feelLuckHelper = BackendFeelLuckyUiHelper.getInstance(settings.session)
    // The base popup is built inside the helper's allowComponentPopup, and the cast throws if that
    // call returns something other than a JBPopup.
    val popup = feelLuckHelper.allowComponentPopup({
      super.createPopup()
    }) as JBPopup
    // A non-zero state returns the base popup untouched, without the content provider.
    if (flowState != 0) {
      return popup
    }
    else {
      // An existing BackendBeAbstractPopup is reused with the provider attached. Any other popup
      // type is dropped and replaced by a new BackendBeAbstractPopup built from the recorded
      // settings and provider, even though the base build has already run.
      if (popup is BackendBeAbstractPopup) {
        popup.popupContentProvider = this.contentProvider

        return popup
      }
      else {
        return BackendBeAbstractPopup(settings, contentProvider)
      }
    }
  }

  override fun getBackgroundUpdater(): GenericListComponentUpdater<T>? {
    return super.getBackgroundUpdater()
  }

  override fun withHintUpdateSupply(): IPopupChooserBuilder<T> {
    return super.withHintUpdateSupply()
  }

  override fun addAdditionalChooseKeystroke(keyStroke: KeyStroke?): PopupChooserBuilder<T> {
    return super.addAdditionalChooseKeystroke(keyStroke)
  }

  override fun setContentSplitter(splitter: JBSplitter): PopupChooserBuilder<T> {
    return super.setContentSplitter(splitter)
  }

  /**
   * This single-argument form records nothing, unlike the two-argument overload below.
   */
  override fun setAdText(ad: String?): PopupChooserBuilder<T> {
    return super.setAdText(ad)
  }

  override fun setAccessibleName(title: String?): IPopupChooserBuilder<T> {
    return super.setAccessibleName(title)
  }

  override fun getVisibleRowCount(): Int {
    return super.getVisibleRowCount()
  }

  override fun setVisibleRowCount(visibleRowCount: Int): IPopupChooserBuilder<T> {
    return super.setVisibleRowCount(visibleRowCount)
  }

  /**
   * The flag goes to the provider as well as to the base builder.
   */
  override fun setCloseOnEnter(closeOnEnter: Boolean): PopupChooserBuilder<T> {
    this.contentProvider.setCloseOnEnter(closeOnEnter)

    return super.setCloseOnEnter(closeOnEnter)
  }

  override fun setFocusOwners(focusOwners: Array<out Component>): PopupChooserBuilder<T> {
    return super.setFocusOwners(focusOwners)
  }

  override fun setAdText(
    ad: String?,
    alignment: Int,
  ): PopupChooserBuilder<T> {
    // Only the text is recorded in settings; the alignment reaches only the base builder.
    settings.setAdText(ad)

    return super.setAdText(ad, alignment)
  }

  override fun getItemsNamer(): Function<in T, String>? {
    return super.getItemsNamer()
  }

  /**
   * Not an override: every call returns a new, empty JBScrollPane that is unrelated to the chooser
   * component.
   */
  fun getScrollPane(): JScrollPane {
    return JBScrollPane()
  }

  override fun getChooserComponent(): JComponent {
    return super.getChooserComponent()
  }

  override fun setEastComponent(cmp: JComponent): PopupChooserBuilder<T> {
    return super.setEastComponent(cmp)
  }

  override fun setAlpha(alpha: Float): PopupChooserBuilder<T> {
    return super.setAlpha(alpha)
  }

  override fun setMayBeParent(mayBeParent: Boolean): PopupChooserBuilder<T> {
    return super.setMayBeParent(mayBeParent)
  }

  override fun getPreferableFocusComponent(): JComponent {
    return super.getPreferableFocusComponent()
  }

  override fun addCenterComponentToContentPane(contentPane: JPanel?, component: JComponent?) {
    super.addCenterComponentToContentPane(contentPane, component)
  }

  /**
   * The provider stores this flag, but isAutoselectOnMouseMove below reads it back from the base
   * builder.
   */
  override fun setAutoselectOnMouseMove(doAutoSelect: Boolean): PopupChooserBuilder<T> {
    contentProvider.setAutoselectOnMove(doAutoSelect)

    return super.setAutoselectOnMouseMove(doAutoSelect)
  }

  override fun isAutoselectOnMouseMove(): Boolean {
    return super.isAutoselectOnMouseMove()
  }

  /**
   * Both cancel-on-window flags are copied into settings before delegating, matching the other
   * cancel options above.
   */
  override fun setCancelOnWindowDeactivation(cancelOnWindowDeactivation: Boolean): PopupChooserBuilder<T> {
    this.settings.setCancelOnWindowDeactivation(cancelOnWindowDeactivation)

    return super.setCancelOnWindowDeactivation(cancelOnWindowDeactivation)
  }

  override fun setCancelOnOtherWindowOpen(cancelOnWindow: Boolean): IPopupChooserBuilder<T> {
    this.settings.setCancelOnOtherWindowOpen(cancelOnWindow)

    return super.setCancelOnOtherWindowOpen(cancelOnWindow)
  }

  /**
   * Auto-packing on filtering is not recorded; both the setter and the getter below use only the
   * base builder's state.
   */
  override fun setAutoPackHeightOnFiltering(autoPackHeightOnFiltering: Boolean): IPopupChooserBuilder<T> {
    return super.setAutoPackHeightOnFiltering(autoPackHeightOnFiltering)
  }

  override fun isAutoPackHeightOnFiltering(): Boolean {
    return super.isAutoPackHeightOnFiltering()
  }
}
