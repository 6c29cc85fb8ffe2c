/*
 * Makes an AbstractPopup that, when no reflection handler is given, records its configuration in
 * BePopupSettings and turns each show request into a BeAbstractPopup model for a client session
 * instead of a local Swing window. Nearly every override first checks isOriginalWithReflection:
 * with a handler it runs the inherited AbstractPopup behavior (some setters also copy the value
 * into settings), otherwise it writes to settings or the content provider. Every show variant
 * picks a position context through trySetContext, where the first context set wins, and then calls
 * show(owner). That method builds the model, publishes it in the session's activePopups under a
 * per-instance id, and sets up cleanup for when that entry is removed. cancel and dispose act on
 * the model only after show has created it.
 */
package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.ui.popup.PopupShowOptionsBuilder
import com.intellij.openapi.ui.popup.StackingPopupDispatcher
import com.intellij.openapi.wm.WindowManager
import com.intellij.ui.CaptionPanel
import com.intellij.ui.ComponentUtil
import com.intellij.ui.TitlePanel
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.popup.AbstractPopup
import com.intellij.ui.popup.PopupFactoryImpl
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeControlSize
import com.jetbrains.ide.model.uiautomation.BeControlSizeCustom
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.ide.model.uiautomation.UIElementId
import com.jetbrains.rd.ide.model.BeAbstractPopup
import com.jetbrains.rd.ide.model.BeComponentAnchor
import com.jetbrains.rd.ide.model.BeEditorAnchor
import com.jetbrains.rd.ide.model.BePopupPositionActiveWindowContext
import com.jetbrains.rd.ide.model.BePopupPositionComponentContext
import com.jetbrains.rd.ide.model.BePopupPositionContext
import com.jetbrains.rd.ide.model.BePopupPositionDataContextContext
import com.jetbrains.rd.ide.model.BePopupPositionEditorAnchorContext
import com.jetbrains.rd.ide.model.BePopupPositionEditorContext
import com.jetbrains.rd.ide.model.BePopupPositionFocusContext
import com.jetbrains.rd.ide.model.BePopupPositionScreenPointContext
import com.jetbrains.rd.ide.model.BePopupRelativePoint
import com.jetbrains.rd.platform.getRdProjectId
import com.jetbrains.rd.protocol.PermittedModalityProtocolEntities
import com.jetbrains.rd.ui.bedsl.dsl.getText
import com.jetbrains.rd.ui.bedsl.dsl.util.BeControlSizes
import com.jetbrains.rd.ui.bindable.ConverterStorage
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rdserver.editors.BackendEditorHost
import com.jetbrains.rdserver.lux.util.isUnderDirectTransfer
import com.jetbrains.rdserver.ui.BeBackendContextProvider
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper
import com.jetbrains.rdserver.ui.feelLuckUi.BeControlsFeelLuckyUiMarker
import com.jetbrains.rdserver.ui.popup.settings.BeLuxPopupContentProvider
import com.jetbrains.rdserver.ui.popup.settings.BePopupContentProvider
import com.jetbrains.rdserver.ui.popup.settings.BePopupSettings
import java.awt.Component
import java.awt.Dimension
import java.awt.Point
import java.awt.Window
import java.awt.event.InputEvent
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.JComponent
import javax.swing.JWindow
import javax.swing.SwingUtilities

/**
 * The handler fixes the mode for the object's whole life because reflectionHandler is a val. When
 * it is non-null, the inherited popup does the real work and the handler is told once the model
 * has been shown. popupContentProvider supplies the initial content and holds the final runnable.
 */
open class BackendBeAbstractPopup(val settings: BePopupSettings,
                                  var popupContentProvider: BePopupContentProvider,
                                  private val reflectionHandler: BackendBePopupReflectionHandler? = null
) : AbstractPopup() {

  init {
    // Runs during construction, before any override can read settings, so the provider's
    // adjustments are already in place for the first show.
    popupContentProvider.modifySettings(settings)
  }

  private val isOriginalWithReflection: Boolean
    get() = reflectionHandler != null

  override fun addListener(listener: JBPopupListener) {
    super.addListener(listener)
    // Listeners are kept both in the superclass and in settings.popupListeners. The settings copy
    // is the one that show(owner) notifies with beforeShown, and removeListener drops the listener
    // from both.
    settings.popupListeners.add(listener)
  }

  override fun setAdText(s: String, alignment: Int) {
    when {
      isOriginalWithReflection -> {
        super.setAdText(s, alignment)
      }
      else -> {
        settings.setAdText(s)
      }
    }
  }

  /**
   * Without a handler, a new panel is built on every call: a plain CaptionPanel when the title
   * text is null or empty, otherwise a TitlePanel with the regular and inactive icons and the
   * text.
   */
  override fun getTitle(): CaptionPanel {
    if (isOriginalWithReflection) {
      return super.getTitle()
    }
    val captionText = settings.title?.getText()
    var titlePanel: CaptionPanel = CaptionPanel()
    if (!captionText.isNullOrEmpty()) {
      titlePanel = TitlePanel(settings.titleIcon.regular, settings.titleIcon.inactive)
      titlePanel.setText(captionText)
    }
    return titlePanel
  }

  /**
   * With a handler, the caption reaches both the inherited popup and settings. setAdText, by
   * contrast, writes to only one of them.
   */
  override fun setCaption(title: String) {
    if (isOriginalWithReflection) {
      super.setCaption(title)
    }
    settings.setTitle(title)
  }

  override fun isModalContext(): Boolean {
    if (isOriginalWithReflection) {
      return super.isModalContext()
    }
    return settings.isModal
  }

  override fun setFinalRunnable(finalRunnable: Runnable?) {
    when {
      isOriginalWithReflection -> {
        super.setFinalRunnable(finalRunnable)
      }
      else -> {
        popupContentProvider.setFinalRunnable(finalRunnable)
      }
    }
  }

  /**
   * Same mirroring pattern as the next three setters: in handler mode super is called and settings
   * is updated as well.
   */
  override fun setRequestFocus(requestFocus: Boolean) {
    if (isOriginalWithReflection) {
      super.setRequestFocus(requestFocus)
    }
    settings.setRequestFocus(requestFocus)
  }

  override fun setMinimumSize(size: Dimension?) {
    if (isOriginalWithReflection) {
      super.setMinimumSize(size)
    }
    settings.setMinimumSize(size)
  }

  override fun setSpeedSearchAlwaysShown() {
    if (isOriginalWithReflection) {
      super.setSpeedSearchAlwaysShown()
    }
    settings.setSpeedSearchAlwaysShown(true)
  }

  override fun setSpeedSearchEmptyText(text: String?) {
    if (isOriginalWithReflection) {
      super.setSpeedSearchEmptyText(text)
    }
    settings.setSpeedSearchEmptyText(text)
  }

  /**
   * Without a handler, the popup counts as visible only while a model exists, the private flag set
   * at the end of show(owner) is true, and the model reports isBound. Before show and after the
   * removal callback clears the model, it returns false.
   */
  override fun isVisible(): Boolean {
    return when {
      isOriginalWithReflection -> {
        super.isVisible()
      }
      else -> {
        when {
          popupModel != null && isVisible -> {
            popupModel!!.isBound
          }
          else -> {
            false
          }
        }
      }
    }
  }

  override fun isPersistent(): Boolean {
    if (isOriginalWithReflection) {
      return super.isPersistent()
    }
    // Example: cancelOnClickOutside=false and cancelOnOtherWindowOpen=false gives true. Whenever
    // cancelOnClickOutside is true, the result is false no matter what the other flag says.
    return when {
      settings.cancelOnClickOutside -> {
        false
      }
      else -> {
        !settings.cancelOnOtherWindowOpen
      }
    }
  }

  override fun showInCenterOf(aComponent: Component) {
    if (isOriginalWithReflection) {
      super.showInCenterOf(aComponent)
      return
    }
    // A component with no id in the session's ConverterStorage cannot be referenced by the client,
    // so the inherited local placement is used and no model is built on this path.
    val id = ConverterStorage.getComponentId(aComponent, settings.session) ?: run {
      super.showInCenterOf(aComponent)
      return
    }
    // Puts the popup's top-left corner at the owner component's center.
    val position = BePopupRelativePoint(UIElementId(id.toString()), BeComponentAnchor.CENTER, BeComponentAnchor.TOP_LEFT)
    trySetContext(BePopupPositionComponentContext(position))
    show(aComponent)
  }

  override fun showUnderneathOf(aComponent: Component, useAlignment: Boolean) {
    if (isOriginalWithReflection) {
      super.showUnderneathOf(aComponent, useAlignment)
      return
    }
    val id = ConverterStorage.getComponentId(aComponent, settings.session) ?: run {
      super.showUnderneathOf(aComponent, useAlignment)
      return
    }

    // Puts the popup's top-left at the component's bottom-left, so it opens directly below.
    // useAlignment only affects the inherited fallback.
    val position = BePopupRelativePoint(UIElementId(id.toString()), BeComponentAnchor.BOTTOM_LEFT, BeComponentAnchor.TOP_LEFT)
    trySetContext(BePopupPositionComponentContext(position))
    show(aComponent)
  }

  override fun show(point: RelativePoint) {
    if (isOriginalWithReflection) {
      super.show(point)
      return
    }
    // An explicitly set preferred size wins over the current size. If getPointContext returns
    // null, no context is set and any earlier one in settings remains.
    val contentSize = when {
      content.isPreferredSizeSet -> {
        content.getPreferredSize()
      }
      else -> {
        content.getSize()
      }
    }
    val popupPositionContext = BeBackendContextProvider.getPointContext(settings.session, point, contentSize)
    if (popupPositionContext != null) {
      trySetContext(popupPositionContext)
    }
    show(point.component)
  }

  override fun showInBestPositionFor(dataContext: DataContext) {
    val component: Component? = when {
      isOriginalWithReflection -> {
        super.showInBestPositionFor(dataContext)
        return
      }
      else -> {
        dataContext.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT)
      }
    }
    when {
      // The model path with a data-context position is used when there is no context component,
      // when it is the popup's own content, or when it is not under direct transfer. A null
      // component then reaches show(owner) as a null owner. Otherwise the guessed location goes
      // through show(RelativePoint).
      component == null || component == content || !component.isUnderDirectTransfer -> {
        trySetContext(BePopupPositionDataContextContext())
      }
      else -> {
        show(JBPopupFactory.getInstance().guessBestPopupLocation(dataContext))
        return
      }
    }
    show(component)
  }

  override fun showInBestPositionFor(editor: Editor) {
    if (isOriginalWithReflection) {
      super.showInBestPositionFor(editor)
      return
    }
    // An editor with no text control id for this session ends the call without showing anything or
    // setting a context.
    val textControlId = BackendEditorHost.textControlIdForSession(editor, settings.session) ?: return
    // A stored ANCHOR_POPUP_POSITION pins the popup to that visual position, sent as its logical
    // line, column and leansForward. Without one, the context names only the editor.
    val point = editor.getUserData(PopupFactoryImpl.ANCHOR_POPUP_POSITION)
    if (point == null) {
      trySetContext(BePopupPositionEditorContext(textControlId))
      show(editor.contentComponent)
    } else {
      val logicalPosition = editor.visualToLogicalPosition(point)
      val anchor = BeEditorAnchor(logicalPosition.line, logicalPosition.column, logicalPosition.leansForward)
      trySetContext(BePopupPositionEditorAnchorContext(anchor, textControlId))
      show(editor.contentComponent)
    }
  }

  /**
   * Unique per instance: the shared counter starts at zero, so the first popup gets 1. It is the
   * key in activePopups and the fallback id when looking up the client window.
   */
  private val popupId: Int = idCounter.incrementAndGet()

  override fun showInScreenCoordinates(owner: Component, point: Point) {
    if (isOriginalWithReflection) {
      super.showInScreenCoordinates(owner, point)
      return
    }
    trySetContext(BePopupPositionScreenPointContext(point.x, point.y))
    this.show(owner)
  }

  override fun showInFocusCenter() {
    if (isOriginalWithReflection) {
      super.showInFocusCenter()
      return
    }
    trySetContext(BePopupPositionFocusContext())
    val focusedComponent: Component? = WindowManager.getInstance().getFocusedComponent(project)
    show(focusedComponent)
  }

  /**
   * Anchoring to a component needs both a registered owner id and an ownerAnchor. If either is
   * missing, the popup is placed at the options' screen coordinates.
   */
  override fun showImpl(showOptions: PopupShowOptionsBuilder) {
    if (isOriginalWithReflection) {
      super.showImpl(showOptions)
    }
    val options = showOptions.build()
    val componentId = ConverterStorage.getComponentId(options.owner, settings.session)
    val ownerAnchor = options.ownerAnchor
    if (componentId != null) {
      if (ownerAnchor != null) {
        val relativePoint = BePopupRelativePoint(UIElementId(componentId.toString()), ownerAnchor.toBeComponentAnchor(), options.popupAnchor.toBeComponentAnchor())
        trySetContext(BePopupPositionComponentContext(relativePoint))
        this.show(options.owner)
        return
      }
    }

    trySetContext(BePopupPositionScreenPointContext(options.screenX, options.screenY))
    this.show(options.owner)
  }

  /**
   * The non-null overload only forwards to the nullable one, so every show path ends in the same
   * code.
   */
  @Suppress("CONFLICTING_OVERLOADS")
  fun show(owner: Component) = show(owner as Component?)

  @Suppress("CONFLICTING_OVERLOADS")
  internal fun show(owner: Component?) {
    // Listeners are told before the model exists. Null entries in the list are skipped.
    settings.popupListeners.forEach {
      it?.beforeShown(LightweightWindowEvent(this))
    }
    // A nested Eternal lifetime lasts until the removal callback terminates it. It bounds the
    // stored window, the result subscription, modality pumping and the removal subscription.
    val popupLifetime = Lifetime.Eternal.createNested()
    settings.setOwner(owner)
    popupModel = settings.getBeModel(popupLifetime, this, popupContentProvider)
    content.putClientProperty(decodeString(14097177, -14115329, 61559752153908L.toInt()), true)
    // Captured before registration and used both for protocol pumping and for delivering the
    // removal callback.
    val modality = ModalityState.current()

    if (!settings.session.isLocal) {
      val session = settings.session
      val uiModel = BackendPopupModelHost.getInstance(session).uiModel
      // Only a controller session whose settings allow focus gets a backing window registered.
      val focusable = settings.focusable && session.isController
      if (focusable) {
        // The BackendPopupWindow wrapping the owner's window is stored against the model for
        // popupLifetime, so getPopupWindow can later find it by data id.
        ConverterStorage.getInstance(session).storeComponent(BackendPopupWindow(ComponentUtil.getWindow(owner)), popupModel!!, popupLifetime)
        popupModel!!.result.advise(popupLifetime) {
          if (it == DialogResult.CLOSE) {
            // On CLOSE the window is looked up by the model's dataId when it has one, otherwise by
            // popupId, and disposed if found.
            val id = popupModel!!.dataId.valueOrNull ?: popupId
            getPopupWindow(id, session)?.dispose()
          }
        }
      }
      logger<BackendBeAbstractPopup>().trace(decodeString(14097180, 14118158, 61559752153908L.toInt()) + popupId +
                                             decodeString(14097181, 14108351, 61559752153908L.toInt()) + session.clientId)
      PermittedModalityProtocolEntities.getInstance().setModalityForPumping(popupLifetime, popupModel!!, modality)
      // Putting the model into activePopups under popupId is what publishes it to the client
      // session.
      uiModel.activePopups[popupId] = popupModel!!

      // Runs when this key is removed, by dispose or from the client. popupModel is cleared before
      // cancel, so cancel does not write CANCEL into the model that was just removed. The lifetime
      // is then terminated, the popup cancelled and the final runnable run, all inside the
      // ui-interaction marker.
      uiModel.activePopups.adviseRemoveItem(popupLifetime, popupId, modality) {
        logger<BackendBeAbstractPopup>().trace(decodeString(1929778803, 1929790349, 62859211560558L.toInt()) + popupId +
                                               decodeString(1929778804, 1929804169, 62859211560558L.toInt()) + session.clientId)
        // Copies the settings' ok flag into the popup before teardown.
        setOk(settings.ok)
        popupModel = null
        val helper = BackendFeelLuckyUiHelper.getInstance(session)
        val marker = BeControlsFeelLuckyUiMarker()
        helper.tryExecuteWithUiInteractionMarker(marker) {
          logger<BackendBeAbstractPopup>().trace(decodeString(-12708667, 12697016, 58102330283230L.toInt()) + session.clientId)
          popupLifetime.terminate()
          cancel()
          popupContentProvider.getFinalRunnable()?.run()
        }
      }
    }
    // beforeShow runs only for a controller session, whether it is local or remote.
    if (settings.session.isController) {
      beforeShow()
    }
    // Assumes getBeModel returned a model. The removal callback may set popupModel to null later,
    // so the local copy is used from here on.
    val model = popupModel!!
    if (this.isOriginalWithReflection && reflectionHandler != null) {
      reflectionHandler.reflectedPopupWasShown(this, model)
    }

    // Marks the model loaded, then asks for the default size. Marking the content as showing and
    // giving it the owner as foster parent lets Swing code treat it as displayed under that owner.
    model.loaded.fire()
    model.resize.fire(BeControlSizes.defaultSize)
    UIUtil.markAsShowing(content, true)
    UIUtil.setFosterParent(content, owner)
    // Only when the popup component sits inside a JWindow does its root pane get a client property
    // pointing back at this popup.
    val rootPane = (SwingUtilities.getWindowAncestor(getComponent()) as? JWindow)?.rootPane
    rootPane?.putClientProperty(decodeString(14097170, 14120634, 61559752153908L.toInt()), this)

    // Set last, so isVisible() stays false until the whole setup has run.
    this.isShown = true
    this.isVisible = true
  }
  companion object {
    /**
     * Shared by all instances, so ids stay distinct across sessions.
     */
    private val idCounter = AtomicInteger()

    // Per-position XOR keys of the packed string table
    private val blobKeys = intArrayOf(119, 58, 60, 103, 66, 30, 106)

    // Maps the first character of a packed string to the shift of its keys
    private val keyTable = intArrayOf(
      19, 22, 121, 142, 47, 215, 115, 5, 249, 109, 195, 0, 34, 93, 255, 122,
      77, 88, 177, 16, 193, 250, 95, 116, 17, 254, 113, 80, 170, 168, 159, 134,
      140, 120, 239, 188, 191, 199, 61, 98, 39, 20, 51, 114, 7, 71, 117, 107,
      162, 28, 178, 172, 179, 31, 65, 111, 56, 205, 12, 152, 204, 64, 144, 212,
      100, 137, 173, 79, 139, 41, 104, 155, 62, 145, 106, 206, 30, 225, 160, 42,
      246, 244, 135, 230, 161, 78, 58, 94, 132, 180, 185, 174, 35, 38, 70, 8,
      97, 209, 198, 43, 164, 59, 221, 33, 48, 49, 169, 87, 197, 24, 54, 69,
      118, 83, 4, 238, 124, 196, 84, 143, 2, 85, 252, 125, 96, 217, 15, 231,
      108, 241, 220, 165, 189, 175, 60, 112, 11, 216, 229, 10, 128, 184, 201, 72,
      203, 23, 75, 40, 105, 91, 141, 99, 158, 127, 247, 123, 219, 210, 29, 55,
      176, 46, 76, 101, 232, 86, 57, 37, 242, 146, 73, 208, 171, 153, 234, 82,
      129, 187, 236, 148, 110, 223, 227, 18, 228, 89, 103, 133, 119, 183, 21, 214,
      44, 45, 92, 226, 211, 3, 126, 13, 224, 154, 192, 9, 6, 253, 222, 157,
      90, 245, 200, 150, 213, 138, 207, 66, 218, 81, 130, 68, 235, 163, 131, 147,
      50, 251, 102, 151, 67, 237, 14, 27, 240, 233, 182, 25, 52, 186, 32, 53,
      63, 156, 181, 36, 167, 149, 243, 166, 74, 26, 1, 194, 136, 248, 190, 202
    )

    /**
     * Lazily fills 38 slots. The second readStringBlob call continues at the index returned by the
     * first.
     */
    private val encodedStrings: Array<String?> by lazy { arrayOfNulls<String>(38).also {
      val next = readStringBlob("", 8, 113, it, 0)
      readStringBlob("", 13, 25, it, next)
    } }

    /**
     * Cache parallel to encodedStrings, indexed by the same slot. Each entry is filled at most
     * once by decodeString.
     */
    private val decodedStrings = arrayOfNulls<String>(38)

    // Splits a blob of length-prefixed segments and unmasks each segment into the table
    private fun readStringBlob(blob: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
      var count = start
      var position = 0
      var length = firstLength
      while (true) {
        val chars = blob.substring(position, position + length).toCharArray()
        for (index in chars.indices) {
          // The mask is key xor blobKeys[index % 7], so it repeats every seven characters within a
          // segment and restarts at each segment.
          chars[index] = (chars[index].code xor (key xor blobKeys[index % 7])).toChar()
        }
        target[count++] = String(chars).intern()
        position += length
        // Returns the next free slot once the blob is used up. Otherwise the character after the
        // segment gives the next segment's length.
        if (position >= blob.length) {
          return count
        }
        length = blob[position].code
        position++
      }
    }

    // Decodes a table entry on first use and caches it
    private fun decodeString(index: Int, key: Int, seed: Int): String {
      // Only the low 16 bits of index xor seed xor the constant form the slot, which must fall
      // inside the 38-entry tables.
      val slot = (index xor seed xor 0xffffc03e.toInt()) and 0xffff
      decodedStrings[slot]?.let { return it }
      val chars = encodedStrings[slot]!!.toCharArray()
      // The low byte of the first stored character selects the shift from keyTable.
      val shift = keyTable[chars[0].code and 0xff]
      val mixed = key xor seed
      // Both keys come from key xor seed: the even one from its low byte, the odd one from its
      // second byte, each minus shift and wrapped into 0..255. Example: a low byte of 10 with a
      // shift of 30 gives -20, then 236.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      for (position in chars.indices) {
        if (position % 2 == 0) {
          chars[position] = (chars[position].code xor evenKey).toChar()
          // The key is rotated right by three bits within a byte and mixed with the character just
          // produced. Each character therefore depends on the ones before it at the same parity,
          // so an entry must be decoded from its start.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
        } else {
          chars[position] = (chars[position].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }

    /**
     * Returns null when nothing is stored under the id or the stored component is not a Window.
     */
    fun getPopupWindow(popupId: Int, session: ClientAppSession): Window? {
      return ConverterStorage.getInstance(session).tryGetComponentByDataId(popupId) as? Window
    }

    // Opaque flow values: the chooser builder wraps a filtering namer, and its popup is shown to the client
    fun checkFlowState(): Int = 0

    fun checkPopupFlowState(): Int = 0
  }


  private var isShown: Boolean = false
  private var isVisible: Boolean = false
  private var isDisposed: Boolean = false

  /**
   * Null before show(owner) and again after the removal callback. cancel, pack and setSize do
   * nothing to the client when it is null.
   */
  private var popupModel: BeAbstractPopup? = null

  private fun Dimension.toBeControlSize(): BeControlSize {
    return BeControlSizeCustom(this.width, this.height)
  }


  /**
   * In model mode there is no precondition, so showing is always allowed.
   */
  override fun canShow(): Boolean {
    if (isOriginalWithReflection) {
      return super.canShow()
    }
    return true
  }


  override fun getContent(): JComponent {
    if (isOriginalWithReflection) {
      return super.getContent()
    }
    // Returns whatever the provider gives on each call. The popup keeps no reference of its own.
    return popupContentProvider.getInitialContent()
  }


  override fun showCenteredInCurrentWindow(project: Project) {
    if (isOriginalWithReflection) {
      super.showCenteredInCurrentWindow(project)
    }
    // The context names the project's rd id, and the owner is the project's current window, which
    // may be null.
    trySetContext(BePopupPositionActiveWindowContext(project.getRdProjectId()))
    show(AbstractPopup.getCurrentWindow(project) as Component?)
  }

  /**
   * The first context wins: later show variants cannot override one already in settings, and
   * nothing here clears it.
   */
  private fun trySetContext(popupContext: BePopupPositionContext) {
    if (settings.context == null) {
      settings.context = popupContext
    }
  }

  override fun setSize(size: Dimension) {
    if (isOriginalWithReflection) {
      super.setSize(size)
    }

    // The size is always stored. A resize reaches the client only for a Lux content provider once
    // a model exists, and falls back to the default size when settings.size is null.
    settings.size = size

    if (popupContentProvider is BeLuxPopupContentProvider) {
      val resize = popupModel?.resize ?: return
      resize.fire(settings.size?.toBeControlSize() ?: BeControlSizes.defaultSize)
    }
  }

  override fun getSize(): Dimension {
    // Order of preference: the size stored in settings, then the inherited size, then the
    // preferred size of the provider's initial content.
    return settings.size ?: super.getSize() ?: popupContentProvider.getInitialContent().getPreferredSize()
  }

  override fun cancel(e: InputEvent?) {
    // Any live model is told CANCEL. StackingPopupDispatcher is called only when an application
    // instance exists.
    popupModel?.result?.set(DialogResult.CANCEL)
    if (ApplicationManager.getApplication() != null) {
      StackingPopupDispatcher.getInstance().onPopupHidden(this)
    }
    super.cancel(e)
  }

  override fun pack(width: Boolean, height: Boolean) {
    if (isOriginalWithReflection) {
      super.pack(width, height)
    }
    // width and height are not used. The client is simply asked for the default size again.
    val resize = popupModel?.resize ?: return
    resize.fire(BeControlSizes.defaultSize)
  }

  override fun dispose() {
    // A repeated dispose returns here, so it runs at most once.
    if (isDisposed) return
    // CLOSE is set before cancel so that the CLOSE subscription in show(owner) disposes the client
    // window. cancel then writes CANCEL.
    popupModel?.result?.set(DialogResult.CLOSE)
    cancel(null)
    UIUtil.markAsShowing(content, false)
    isShown = false
    isVisible = false

    val session = settings.session
    if (session.isRemote && !isDisposed) {
      // Removing the entry triggers the cleanup registered in show(owner) for remote sessions.
      BackendPopupModelHost.getInstance(session).uiModel.activePopups.remove(popupId)
    }
    isDisposed = true
    super.dispose()
  }

  override fun isDisposed(): Boolean {
    if (isOriginalWithReflection) {
      return super.isDisposed()
    }
    return isDisposed
  }

  override fun getBestPositionFor(dataContext: DataContext): Point {
    if (isOriginalWithReflection) {
      return super.getBestPositionFor(dataContext)
    }
    // In model mode it returns the origin, since placement is decided from the position context
    // instead.
    return Point()
  }

  override fun removeListener(listener: JBPopupListener) {
    super.removeListener(listener)
    settings.popupListeners.remove(listener)
  }

  override fun isFocused(): Boolean {
    if (isOriginalWithReflection) {
      return super.isFocused()
    }
    // In model mode the popup never reports focus.
    return false
  }

  override fun moveToFitScreen() {
    // Without a handler nothing is moved: the popup has no local window to fit.
    if (isOriginalWithReflection) {
      super.moveToFitScreen()
    }
  }

  override fun isNativePopup(): Boolean {
    if (isOriginalWithReflection) {
      return super.isNativePopup()
    }
    return false
  }

  fun setShowHints(show: Boolean) {}
}
