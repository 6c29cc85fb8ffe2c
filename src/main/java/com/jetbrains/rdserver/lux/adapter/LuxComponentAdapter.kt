/*
 * Keeps a backend AWT Window in sync with a remote panel model. It listens to the model's
 * position, size, visibility, input events and graphics configuration and applies them to the
 * window, and it pushes the window's own position, size and visibility back into the model.
 * Binding to a host connection creates a graphics adapter under a nested lifetime; painting,
 * flushing, colors and fonts go through that adapter, and unbinding disposes it. A shared
 * reenterLock flag stops a change applied from one side from being echoed back, and layout
 * start/finish signals suppress repaints and queue deferred actions.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")
package com.jetbrains.rdserver.lux.adapter

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.platform.impl.toolkit.IdeGraphicsEnvironment
import com.intellij.platform.impl.toolkit.IdeKeyboardFocusManagerPeer
import com.intellij.platform.impl.toolkit.IdeMouseInfoPeer
import com.intellij.util.ui.ImageUtil
import com.jetbrains.rd.ide.model.LxEvent
import com.jetbrains.rd.ide.model.LxKeyEvent
import com.jetbrains.rd.ide.model.LxLocalComponent
import com.jetbrains.rd.ide.model.LxLocalComponentId
import com.jetbrains.rd.ide.model.LxMouseEvent
import com.jetbrains.rd.ide.model.LxMouseEventType
import com.jetbrains.rd.ide.model.LxPanel
import com.jetbrains.rd.platform.codeWithMe.lux.toLx
import com.jetbrains.rd.platform.codeWithMe.lux.fromLxInt
import com.jetbrains.rd.ui.bindable.views.listControl.utils.pathToRoot
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.intersect
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.rdserver.lux.awt.graphics.LuxGraphicsConfiguration
import com.jetbrains.rdserver.lux.local.LuxBackendLocalBindingManager
import com.jetbrains.rdserver.lux.services.LuxHostConnection
import com.jetbrains.rdserver.lux.services.LuxHostService
import com.jetbrains.rdserver.lux.util.UnattendedHostEventHelper
import com.jetbrains.rdserver.lux.util.fromModel

import java.awt.Color
import java.awt.Component
import java.awt.Container
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Font
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.GraphicsConfiguration
import java.awt.Image
import java.awt.KeyboardFocusManager
import java.awt.Point
import java.awt.Window
import java.awt.event.ComponentEvent
import java.awt.event.FocusEvent
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import java.awt.image.ColorModel
import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener
import java.util.function.Consumer

import javax.swing.RootPaneContainer

import sun.awt.AWTAccessor

/**
 * An adapter that handles communication with LuxPanel instances on client side
 */
internal abstract class LuxComponentAdapter(outerLifetime: Lifetime, protected val model: LxPanel, val window: Window) {
  /**
   * Assigned once in init by registering this adapter with the host service for the adapter's
   * lifetime; it identifies the adapter in toString.
   */
  val luxId: Int
  protected val logger = Logger.getInstance(LuxComponentAdapter::class.java)
  /**
   * Its category is a decoded prefix plus the class name; when trace is enabled for it, call sites
   * log a bare Throwable so that the caller's stack is recorded.
   */
  protected val paranoidLogger = Logger.getInstance(decodeString(-574217670 - 41203, 574217670 + 26859, 115758532809981L.toInt()) + LuxComponentAdapter::class.java.name)

  private var isInLayout = false // the flag signals that the layout process is underway
  private val afterLayoutActions = mutableListOf<() -> Unit>() // collected requests to be invoked post-layout
  /**
   * Shared by all the model-to-window and window-to-model sync methods. Suppose one sync is in
   * progress and a listener reacting to, say, window.location being set reaches another of these
   * methods. That nested call returns without acting, so the change is not written back to the
   * side it came from.
   */
  private var reenterLock = false

  /**
   * Performs [action] and returns true if the key event should be fired further as unprocessed.
   */
  protected open fun runWithKeyEventCatching(action: () -> Unit): Boolean {
    // The default never reports an event as unprocessed, so receiveEvent forwards nothing to the
    // client unless a subclass overrides this.
    action()
    return false
  }

  /**
   * Nested under outerLifetime, so ending either one ends this; its termination calls dispose
   * through the onTermination hook registered in init.
   */
  val lifetime = outerLifetime.createNested()
  val disposable = lifetime.createNestedDisposable()

  /**
   * Non-null only while bound; the unbinding block in bindTo clears it, and unbind terminates it.
   */
  private var bindingLifetime: LifetimeDefinition? = null

  /**
   * Derived from graphicsAdapter rather than bindingLifetime, so the adapter counts as bound
   * exactly while the binding block's result is held.
   */
  val isBound: Boolean get() = graphicsAdapter != null

  init {
    // Registration comes first so that luxId is set before any subscription or trace output uses
    // this adapter.
    luxId = LuxHostService.getInstance().register(lifetime, this)

    val seed = 115758532809981L.toInt()
    if (logger.isTraceEnabled)
      logger.trace(decodeString(-574217670 - 41205, -574217670 - 25781, seed) + this)
    if (paranoidLogger.isTraceEnabled)
      paranoidLogger.trace(Throwable())

    lifetime.onTermination { dispose() }

    // Each model subscription lives as long as lifetime; incoming values are converted to AWT
    // types before they are applied to the window.
    model.position.advise(lifetime) {
      val lambdaSeed = 82385871632955L.toInt()
      if (logger.isTraceEnabled)
        logger.trace(decodeString(191100060 - 50419, -191100060 + 41236, lambdaSeed) + it + decodeString(191100060 - 50439, 191100060 - 44882, lambdaSeed) + model.location)
      receivePosition(it.fromLxInt())
    }
    model.size.advise(lifetime) {
      val lambdaSeed = 132284909483765L.toInt()
      if (logger.isTraceEnabled)
        logger.trace(decodeString(83229450 + 10331, 83229450 + 23754, lambdaSeed) + it + decodeString(83229450 + 10321, 83229450 + 20090, lambdaSeed) + model.location)
      receiveSize(it.width, it.height)
    }
    model.events.advise(lifetime) {
      val lambdaSeed = 104175766825745L.toInt()
      if (logger.isTraceEnabled)
        logger.trace(decodeString(-1335079020 + 28396, 1335079020 - 28441, lambdaSeed) + it + decodeString(-1335079020 + 28459, -1335079020 + 33996, lambdaSeed) + model.location)
      receiveEvent(it)
    }
    model.visible.advise(lifetime) {
      val lambdaSeed = 44313702713990L.toInt()
      if (logger.isTraceEnabled)
        logger.trace(decodeString(1769838210 + 2182, -1769838210 - 18600, lambdaSeed) + it + decodeString(1769838210 + 2214, 1769838210 + 24437, lambdaSeed) + model.location)
      receiveVisibilityChange(it)
    }
    model.graphicsConfiguration.advise(lifetime) { setGraphicsConfiguration(it.fromModel()) }
    // Installs the handler the client uses to ask for a full repaint; repaint itself does nothing
    // while unbound or during layout.
    model.requestRepaint.set {
      if (logger.isTraceEnabled)
        logger.trace(decodeString(-1784649120 - 50105, -1784649120 - 27798, 68880175231784L.toInt()))
      repaint()
    }

    trackInputLocation()
  }

  /**
   * Ignored while another sync holds the lock; the window is repainted on show only when bound,
   * since there is no adapter to receive the drawing otherwise.
   */
  private fun receiveVisibilityChange(v: Boolean) {
    if (reenterLock) return
    reenterLock = true
    try {
      window.isVisible = v
      if (v && isBound) {
        window.repaint()
      }
    }
    finally {
      reenterLock = false
    }
  }

  /**
   * The last converted press is kept so that a later dragged event can be converted against it;
   * events other than drags get null.
   */
  private var lastMousePressedEvent : MouseEvent? = null
  private fun receiveEvent(event: LxEvent) {
    val session = session
    // The session comes from the graphics adapter, so an event arriving while unbound has no
    // session; it is logged as an error and dropped.
    if (session == null) {
      val seed = 82248525326162L.toInt()
      logger.error(decodeString(98433570 - 34622, -98433570 + 37054, seed) + event + decodeString(98433570 - 34621, -98433570 + 41578, seed) + this)
      return
    }


    val shouldFireUnprocessed = runWithKeyEventCatching {
      val isMouseDragged = event is LxMouseEvent && event.type == LxMouseEventType.Dragged
      // Conversion and dispatch run under the session's client id, so code handling the event sees
      // that client as current.
      val e = ClientId.withClientId(session.clientId) {
        UnattendedHostEventHelper.convertAndDispatchLxEvent(session, event, window, if (isMouseDragged) lastMousePressedEvent else null)
      }

      // The converter may return null or a non-mouse event; only a MOUSE_PRESSED result replaces
      // the stored press.
      val isPressed = e?.id == MouseEvent.MOUSE_PRESSED
      if (isPressed) {
        lastMousePressedEvent = e as MouseEvent
      }
    }

    if (!shouldFireUnprocessed) return

    // Only key events are reported back as unprocessed; any other event that was flagged is
    // dropped.
    if (event is LxKeyEvent) {
      model.unprocessedKeyEvents.fire(event)
    }
  }

  private fun receivePosition(p: Point) {
    // A showing window that is already at p is left alone to avoid a redundant move event; a
    // hidden window always gets the location assigned.
    if (window.isShowing && window.location == p) return
    if (reenterLock) return
    reenterLock = true
    try {
      window.location = p
      if (window.isShowing) {
        // Notify listeners that the window has moved
        IdeEventQueue.getInstance().dispatchEvent(ComponentEvent(window, ComponentEvent.COMPONENT_MOVED))
        window.repaint()
      }
    }
    finally {
      reenterLock = false
    }
  }

  /**
   * Sizes with a non-positive side, such as 0x300, are ignored. The comparison uses the content
   * pane, because sendSizeToClientIfNeeded reports the content pane size back.
   */
  protected open fun receiveSize(width: Int, height: Int) {
    val size = Dimension(width, height)

    if (width <= 0 || height <= 0) return

    if (contentPane.size == size) return
    if (reenterLock) return
    reenterLock = true
    try {
      // Both preferred sizes are set before the actual size and validate, so the layout that
      // validate triggers uses the new size instead of the older preference.
      contentPane.preferredSize = size
      window.preferredSize = size
      window.size = size
      window.validate()
      window.repaint()
    }
    finally {
      reenterLock = false
    }
  }

  /**
   * Only a showing window is reported. The early return inside try still releases the lock through
   * finally, and a showing window's location is written to the model on every call.
   */
  fun sendPositionToClientIfNeeded() {
    if (reenterLock) return
    reenterLock = true
    try {
      if (!window.isShowing) return
      val pos = window.location.toLx()
      if (logger.isTraceEnabled) {
        val seed = 72865115771714L.toInt()
        logger.trace(decodeString(-995607720 + 2975, 995607720 - 2002, seed) + model.position.valueOrNull + decodeString(-995607720 + 2968, 995607720 - 4625, seed) + pos + decodeString(-995607720 + 2969, -995607720 + 15793, seed) + model.location)
      }
      if (paranoidLogger.isTraceEnabled) {
        paranoidLogger.trace(Throwable())
      }
      model.position.set(pos)
    }
    finally {
      reenterLock = false
    }
  }

  /**
   * initialSize, when given, replaces the content pane size. The change check compares against
   * model.size, but the result goes to model.preferredSize: with model.size at 800x600 and a
   * content pane of 800x620, preferredSize becomes 800x620. An unset model.size always counts as
   * changed.
   */
  open fun sendSizeToClientIfNeeded(initialSize: Dimension?) {
    if (reenterLock) return
    reenterLock = true
    try {
      val oldSize = model.size.valueOrNull
      val newSize = initialSize ?: contentPane.size
      val changed =
        oldSize == null ||
        oldSize.width != newSize.width || oldSize.height != newSize.height
      if (changed) {
        if (window.isShowing) {
          window.revalidate()
        }

        if (logger.isTraceEnabled) {
          val seed = 88066827628549L.toInt()
          logger.trace(decodeString(1476765690 + 15803, -1476765690 - 2110, seed) + model.preferredSize.valueOrNull + decodeString(1476765690 + 15802, -1476765690 - 8728, seed) + newSize.toLx() + decodeString(1476765690 + 15793, 1476765690 - 6278, seed) + model.location)
        }
        if (paranoidLogger.isTraceEnabled) {
          paranoidLogger.trace(Throwable())
        }
        model.preferredSize.set(newSize.toLx())
      }
    }
    finally {
      reenterLock = false
    }
  }

  /**
   * Establish communication with the given remote Lux panel
   */
  fun bindTo(connection: LuxHostConnection) {
    // Binding is refused with a warning when an adapter already exists. Otherwise the current
    // position and size go to the client first, and the graphics adapter is created under a
    // lifetime that ends with this adapter, the connection or unbind.
    val seed = 71482077956399L.toInt()
    if (logger.isTraceEnabled)
      logger.trace(decodeString(-937281570 + 25765, 937281570 - 36217, seed) + this + decodeString(-937281570 + 25764, -937281570 + 28401, seed) + connection)
    if (paranoidLogger.isTraceEnabled)
      paranoidLogger.trace(Throwable())

    if (isBound) {
      logger.warn(decodeString(-937281570 + 25767, 937281570 - 33611, seed))
      return
    }

    // Initial sync of properties

    if (window.isShowing) {
      // The initial sync happens before the graphics adapter exists and sends window.size rather
      // than the content pane size.
      sendPositionToClientIfNeeded()
      sendSizeToClientIfNeeded(window.size)
    }


    // A nested lifetime to use for binding/unbinding
    val newBindingLifetime = LifetimeDefinition(lifetime intersect connection.lifetime)

    // binding
    newBindingLifetime.bracketIfAlive({
                                        // bracketIfAlive runs this block only if the new lifetime
                                        // is still alive, and it runs the unbinding block when
                                        // that lifetime terminates, whatever causes the
                                        // termination.
                                        graphicsAdapter = connection.bindAdapter(newBindingLifetime, this, model)
                                        LuxBackendLocalBindingManager.bindLocalComponentsIfNeeded(newBindingLifetime, this)
                                      },
                                      { // unbinding
                                        graphicsAdapter?.dispose()
                                        graphicsAdapter = null
                                        bindingLifetime = null
                                      })
    // Assigned after the bracket is set up, so unbind can terminate this binding later.
    bindingLifetime = newBindingLifetime

    // The graphics configuration is guessed only after the adapter exists, because
    // setGraphicsConfiguration returns early when unbound.
    guessInitialGraphicsConfiguration()
    repaint()
  }

  fun unbind() {
    // Terminating the binding lifetime runs the unbinding block in bindTo, which disposes and
    // clears the graphics adapter; calling this while unbound only logs a warning.
    val seed = 95374109206598L.toInt()
    if (logger.isTraceEnabled)
      logger.trace(decodeString(-65403930 - 17913, 65403930 + 1387, seed) + this)

    if (isBound) {
      bindingLifetime?.terminate()
    }
    else {
      logger.warn(decodeString(-65403930 - 17912, -65403930 - 12350, seed))
    }
  }

  /**
   * Falls back to a fresh 1x1 image when unbound, so callers always receive an image.
   */
  val imageProxy: Image
    get() = graphicsAdapter?.backBuffer ?: createMockBuffer()

  val graphicsConfiguration
    get() = window.graphicsConfiguration
  val colorModel: ColorModel
    get() = window.graphicsConfiguration.colorModel

  /**
   * When unbound, this returns graphics for a throwaway 1x1 image, so the drawing is discarded.
   */
  val graphics: Graphics2D
    get() = graphicsAdapter?.createGraphics() ?: createMockBuffer().createGraphics()
  fun getFontMetrics(font: Font) = graphicsAdapter?.getFontMetrics(font)

  fun setForeground(c: Color) {
    graphicsAdapter?.color = c
  }

  fun setBackground(c: Color) {
    graphicsAdapter?.background = c
  }

  fun setFont(f: Font) {
    graphicsAdapter?.font = f
  }


  /**
   * Null while unbound or when the adapter's connection has no session.
   */
  val session: ClientAppSession?
    get() = graphicsAdapter?.connection?.session

  /**
   * Terminating the lifetime ends the binding and all model subscriptions; focus is moved
   * afterwards, once the window no longer takes part.
   */
  fun dispose() {
    if (logger.isTraceEnabled)
      logger.trace(decodeString(-369093120 - 19216, 369093120 + 20369, 65816447950676L.toInt()) + this)
    lifetime.terminate()
    restoreFocus()
  }

  /**
   * Transfers focus to some sensible component on the backend, should it be owned by this window.
   */
  private fun restoreFocus() {
    // The window counts as focused when it owns focus itself or when it appears on the path to the
    // root of the current focus owner; only then is default focus requested elsewhere.
    val ifm = IdeFocusManager.getGlobalInstance()

    val myWindowIsFocusOwner = window.isFocusOwner || ifm.focusOwner?.pathToRoot()?.any { c -> c == window } == true
    if (myWindowIsFocusOwner) {
      ifm.requestDefaultFocus(false)
    }
  }

  /**
   * Obtain an initial graphics configuration.
   * This function is called on this component binding.
   */
  private fun guessInitialGraphicsConfiguration() {
    // Inside apply, locationOnScreen resolves to this adapter's property, so the bounds keep the
    // window's size and use window.location.
    val bounds = window.bounds.apply { location = locationOnScreen }
    val env = IdeGraphicsEnvironment.getInstance()

    setGraphicsConfiguration(env.findGraphicsConfigurationFor(bounds))
  }

  /**
   * Update the graphics configuration of the underlying component that this adapter fronts
   */
  fun setGraphicsConfiguration(gc: GraphicsConfiguration?): Boolean {
    // Returns false without changes when unbound, when gc is null, when it is not a
    // LuxGraphicsConfiguration, or when it equals the window's current configuration; otherwise
    // the window and the adapter both get gc and the window is repainted.
    val adapter = graphicsAdapter ?: return false

    if (gc == null) return false
    val gcReallyChanged = gc is LuxGraphicsConfiguration && gc != window.graphicsConfiguration
    if (!gcReallyChanged)
      return false
    val seed = 2297218593469L.toInt()
    if (logger.isTraceEnabled)
      logger.trace(decodeString(588897510 + 19001, 588897510 + 17233, seed) + this + decodeString(588897510 + 19000, 588897510 + 26473, seed) + gc)
    if (paranoidLogger.isTraceEnabled)
      paranoidLogger.trace(Throwable())

    // AWTAccessor assigns the configuration directly on the window, and the adapter then gets the
    // same one so that its drawing matches.
    AWTAccessor.getComponentAccessor().setGraphicsConfiguration(window, gc)
    adapter.setGraphicsConfiguration(gc)
    val componentIsVisibleNow = window.isVisible
    if (componentIsVisibleNow) {
      window.repaint()
    }

    repaint()
    return true
  }

  fun setVisible(v: Boolean) {
    // Binding is attempted before showing so that the repaint at the end has an adapter to draw
    // into.
    if (v) {
      if (!isBound) {
        LuxHostService.getInstance().bindIfPossible(this)
      }
    }

    // Returns early only if the window and the model both already agree with v; an unset model
    // value counts as false.
    if (v == window.isVisible && v == model.visible.valueOrDefault(false)) return

    val seed = 65762172694474L.toInt()
    if (logger.isTraceEnabled)
      logger.trace(decodeString(-1928432910 + 18296, -1928432910 + 10669, seed) + model.visible.valueOrNull + decodeString(-1928432910 + 18313, 1928432910 - 8941, seed) + v + decodeString(-1928432910 + 18290, -1928432910 + 24009, seed) + model.location)
    if (paranoidLogger.isTraceEnabled)
      paranoidLogger.trace(Throwable())

    window.isVisible = v

    // The model is not updated when the lock is already held, for example when
    // receiveVisibilityChange set window.isVisible and this was reached from it.
    if (!reenterLock) {
      reenterLock = true
      try {
        model.visible.set(v)
      }
      finally {
        reenterLock = false
      }
    }
    if (v) {
      repaint()
    }
  }


  /**
   * Delivers focus to a lightweight child of the window
   */
  fun requestFocus(lightweightChild: Component, temporary: Boolean, focusedWindowChangeAllowed: Boolean, time: Long, cause: FocusEvent.Cause): Boolean {
    // Returns true at once if the child already owns focus; otherwise the peer delivers focus
    // within this window.
    val focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner
    if (focusOwner == lightweightChild) {
      return true   // we were already at that place anyway
    }

    return IdeKeyboardFocusManagerPeer.deliverFocus(focusOwner, lightweightChild, window, temporary, focusedWindowChangeAllowed, time, cause)
  }

  /**
   * Send any pending draw operations to the client
   */
  fun flush() {
    graphicsAdapter?.flush()
  }

  /**
   * Repaint this component entirely
   */
  fun repaint() {
    // Skipped during layout, since notifyLayoutFinish repaints the window afterwards. Otherwise
    // the window is painted into fresh adapter graphics and flushed to the client at once.
    if (isInLayout) return
    if (!isBound) return
    paint(graphicsAdapter?.createGraphics())
    graphicsAdapter?.flush()
  }

  fun updateCursor() {
    // Falls back to the default cursor when no component is under the mouse.
    val cmp = IdeMouseInfoPeer.getComponentUnderCursor()
    val cur = cmp?.cursor ?: Cursor.getDefaultCursor()

    model.cursor.set(cur.toLx())
  }

  /**
   * Paint the underlying window into the given graphics
   */
  fun paint(g: Graphics?) {
    window.paint(g)
  }

  /**
   * Perform a full render of the underlying component
   */
  fun print(g: Graphics?) {
    window.print(g)
  }

  /**
   * Windows that are not RootPaneContainers act as their own content pane.
   */
  protected val contentPane: Container
    get() = (window as? RootPaneContainer)?.contentPane ?: window

  /**
   * Returns the window's location as it stands, without converting to screen coordinates.
   */
  val locationOnScreen
    get() = window.location

  /**
   * Returns the window's current size.
   */
  val minimumSize
    get() = window.size

  /** A signal that a layout process has finished */
  fun notifyLayoutFinish() {
    // The flag is cleared before the queued actions run, so an action that calls
    // runOrQueueAfterLayout runs at once instead of being added to the list being iterated.
    isInLayout = false
    for (action in afterLayoutActions) { action() }
    afterLayoutActions.clear()

    if (window.isVisible) {
      window.repaint()
    }
  }

  /** Register a signal that the layout will soon be performed */
  fun notifyLayoutStarts() {
    isInLayout = true
  }

  /** Perform an immediate action or postpone it until the layout has been finished */
  fun runOrQueueAfterLayout(runnable: () -> Unit) {
    // Between notifyLayoutStarts and notifyLayoutFinish, runnables wait in afterLayoutActions and
    // run in the order they were queued.
    if (!isInLayout) {
      runnable()
    }
    else {
      afterLayoutActions.add(runnable)
    }
  }

  fun addLocalComponent(lifetime: Lifetime, localComponentModel: LxLocalComponent): LxLocalComponentId {
    // The counter lives in the companion and is shared by all adapters, so ids start at 0 and grow
    // by one for each call on any instance; addUnique ties the entry to the given lifetime.
    val id = LxLocalComponentId(localComponentCounter++)
    model.localComponents.addUnique(lifetime, id, localComponentModel)
    if (logger.isTraceEnabled) {
      val seed = 109991692532324L.toInt()
      logger.trace(decodeString(-1875087420 + 49210, -1875087420 + 54984, seed) + localComponentModel::class.java.name + decodeString(-1875087420 + 49211, 1874956350 + 63362, seed) + id + decodeString(-1875087420 + 49155, -1875087420 + 56530, seed) + this)
    }
    return id
  }

  /**
   * Tracks the focused component inside this window for the lifetime of the adapter
   */
  private fun trackInputLocation() {
    // The consumer does nothing, so the only effect is the focus property listener held for the
    // adapter's lifetime.
    window.trackFocusedComponentInWindow(lifetime, Consumer { _: Component? -> })
  }

  private fun Window.trackFocusedComponentInWindow(lifetime: Lifetime, listener: Consumer<Component?>) {
    val kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager()

    val kfmListener = object : PropertyChangeListener {
      override fun propertyChange(evt: PropertyChangeEvent) {
        // Reacts to every KeyboardFocusManager property change, but only while this window is
        // focused. A new value that is not a Component is passed as null.
        if (kfm.focusedWindow === this@trackFocusedComponentInWindow) {
          listener.accept(evt.newValue as? Component)
        }
      }
    }
    lifetime.bracketIfAlive(
      { kfm.addPropertyChangeListener(kfmListener) },
      {
        // On termination, the listener is removed and the consumer is told that no component is
        // focused any longer.
        kfm.removePropertyChangeListener(kfmListener)
        listener.accept(null)
      })
  }

  /**
   * Reports 0 when unbound.
   */
  fun drawOperationsCollected() = graphicsAdapter?.drawOperationsCollected() ?: 0
  fun clearDrawOperations() = graphicsAdapter?.clear()

  /**
   * Uses the window's graphics configuration so that the fallback image matches its color model.
   */
  private fun createMockBuffer(): BufferedImage = ImageUtil.createImage(graphicsConfiguration, 1, 1, BufferedImage.TYPE_INT_RGB)

  override fun toString(): String {
    val seed = 75673237483781L.toInt()
    val bound = if (isBound) decodeString(-208663440 - 26580, 208663440 + 30407, seed) else decodeString(-208663440 - 26589, -208663440 - 33560, seed)
    return javaClass.simpleName + "" + bound + decodeString(-208663440 - 26590, -208663440 - 5834, seed) + luxId +
           decodeString(-208663440 - 26591, -208663440 - 9608, seed) + window.javaClass.simpleName + ""
  }

  /**
   * Set and cleared only inside the binding bracket in bindTo.
   */
  private var graphicsAdapter: LuxGraphicsAdapter? = null


  companion object {
    private var localComponentCounter = 0

    // Substitution table selecting the key shift by the first character of a scrambled string
    private val DECODE_SHIFTS = intArrayOf(
      255, 131, 202, 189, 206, 190, 146, 24, 7, 20,
      199, 60, 50, 99, 101, 194, 231, 106, 55, 124,
      117, 39, 100, 41, 217, 233, 105, 72, 92, 169,
      88, 116, 83, 30, 102, 161, 253, 132, 108, 111,
      214, 192, 164, 198, 174, 136, 152, 18, 98, 51,
      43, 61, 195, 94, 173, 163, 65, 134, 139, 207,
      97, 227, 59, 74, 25, 56, 120, 240, 44, 9,
      252, 47, 224, 182, 181, 153, 71, 6, 138, 14,
      8, 205, 168, 204, 66, 150, 144, 13, 133, 208,
      184, 54, 64, 75, 49, 121, 85, 223, 185, 235,
      91, 113, 89, 53, 79, 86, 166, 46, 247, 148,
      0, 128, 234, 180, 103, 193, 220, 137, 201, 157,
      167, 12, 175, 96, 177, 126, 82, 37, 21, 197,
      115, 32, 237, 17, 27, 211, 156, 251, 15, 70,
      77, 69, 209, 19, 239, 155, 109, 118, 22, 210,
      10, 225, 31, 3, 228, 28, 203, 162, 183, 119,
      73, 188, 104, 238, 26, 68, 159, 95, 179, 171,
      114, 226, 23, 38, 229, 196, 250, 48, 112, 216,
      76, 241, 67, 165, 248, 215, 212, 245, 36, 16,
      145, 81, 151, 222, 135, 176, 52, 243, 78, 42,
      125, 232, 58, 80, 178, 130, 5, 149, 62, 2,
      45, 158, 29, 142, 63, 143, 191, 236, 93, 246,
      213, 4, 200, 40, 11, 187, 186, 218, 35, 57,
      33, 90, 87, 219, 140, 127, 172, 122, 254, 129,
      160, 249, 141, 244, 170, 230, 242, 107, 221, 154,
      1, 34, 110, 123, 84, 147
    )

    private val SCRAMBLE_MASK = intArrayOf(110, 82, 96, 34, 116, 68, 11)

    /**
     * Holds 51 entries each; decodedStrings starts empty and is filled on demand by decodeString.
     */
    private val encryptedStrings: Array<String?>
    private val decodedStrings: Array<String?>

    init {
      // Unpacks the scrambled string table; after the first entry each entry is prefixed by its length
      val strings = arrayOfNulls<String>(51)
      var count = 0
      var data = ""
      var dataLength = data.length
      var chunkLength = 13
      var position = -1
      var xorKey = 97
      var secondPart = false
      while (true) {
        position++
        val chars = data.substring(position, position + chunkLength).toCharArray()
        var j = 0
        do {
          chars[j] = (chars[j].code xor (xorKey xor SCRAMBLE_MASK[j % 7])).toChar()
          j++
        } while (j < chars.size)
        strings[count++] = String(chars).intern()
        position += chunkLength
        if (position < dataLength) {
          chunkLength = data[position].code
        }
        else if (!secondPart) {
          data = ""
          dataLength = data.length
          chunkLength = 15
          position = -1
          xorKey = 32
          secondPart = true
        }
        else {
          break
        }
      }
      encryptedStrings = strings
      decodedStrings = arrayOfNulls(51)
    }

    // Decrypts (and caches) one entry of the scrambled string table
    private fun decodeString(id: Int, key: Int, seed: Int): String {
      // The index keeps only the low 16 bits of id xor seed xor a fixed mask; each entry is
      // decoded once and then served from decodedStrings.
      val index = (id xor seed xor 0xffffd5be.toInt()) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encryptedStrings[index]!!.toCharArray()
        // The shift is chosen from the table by the low byte of the entry's first character.
        val shift = DECODE_SHIFTS[chars[0].code and 0xff]
        val mixed = key xor seed
        // Even positions use the low byte of key xor seed and odd positions use the next byte,
        // each minus the shift and wrapped into 0..255; for example, 5 minus a shift of 20 gives
        // -15, which becomes 241.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // After each character, its key is rotated right by 3 bits within 8 and then XORed
            // with the produced character, so every output depends on all earlier characters at
            // the same parity.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }
  }
}
