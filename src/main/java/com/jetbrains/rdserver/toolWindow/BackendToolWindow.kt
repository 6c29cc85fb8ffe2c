/*
 * Implements a tool window for one client project session whose anchor, title, visibility, split
 * mode and close rule are read from a BeToolWindow model, while show, hide, activate and remove
 * are sent to the project's BackendServerToolWindowManager under the session's client id. The
 * factory's content is created lazily on the first call to getContentManager. Setup, availability,
 * icon caching, title, activity and stripe-button state change their behaviour depending on
 * whether BackendToolWindowHost.flowToken() returns null. Many setters are empty because those
 * properties come from the model or are fixed constants.
 */
package com.jetbrains.rdserver.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.asContextElement
import com.intellij.ide.impl.ContentManagerWatcher
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.util.ActionCallback
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowContentUiType
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ToolWindowType
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.openapi.wm.impl.InternalDecorator
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerListener
import com.intellij.util.cancelOnDispose
import com.intellij.util.ui.ComponentWithEmptyText
import com.intellij.util.ui.StatusText
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolWindowState
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.toolWindows.toIdeaAnchor
import com.jetbrains.rd.ui.icons.toModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.valueOrDefault
import kotlinx.coroutines.launch
import java.awt.Rectangle
import java.awt.event.InputEvent
import java.util.function.Supplier
import javax.swing.Icon
import javax.swing.JComponent

/**
 * The lifetime supplies the coroutine scope in which the factory's manage step runs; the factory
 * may be null, in which case no content or setup is ever run.
 */
class BackendToolWindow(private val _id: String, val session: ClientProjectSession, private val _model: BeToolWindow, internal val toolWindowFactory: ToolWindowFactory?, private val lifetime: Lifetime): ToolWindowEx {
    /**
     * Root disposable of this window: the content manager is registered under it, isDisposed
     * checks it, and the manage coroutine is cancelled when it is disposed.
     */
    private val _disposable = Disposer.newDisposable()
    override fun getId(): String = _id
    override fun getDisposable(): Disposable = _disposable
    override fun getProject() = session.project
    override fun isDisposed() = Disposer.isDisposed(_disposable)
    private val _contentManager = BackendContentManager(this)
    private val _decorator = BackendToolwindowHeaderDecorator(this)

    private var _available = true
    private var _icon: Icon? = null
    private var _iconModel: IconModel? = null

    /**
     * Run-once guards for init and createContentIfNeeded; they are only set while flowToken() is
     * non-null.
     */
    private var _initialized = false
    private var _contentCreated = false

    /**
     * Property initializers run in declaration order, so _contentManager and _decorator exist
     * here; component is the content manager's component, which the decorator wraps.
     */
    init {
        Disposer.register(_disposable, _contentManager)
        _decorator.add(component)
    }

    /**
     * The cast throws if the project's ToolWindowManager is not the backend server implementation.
     */
    internal val toolWindowManager: BackendServerToolWindowManager
        get() = ToolWindowManager.getInstance(project) as BackendServerToolWindowManager

    /**
     * With a null token nothing happens and _initialized stays false. Otherwise it runs once:
     * availability is taken from the factory, the factory initializes the window, then manage is
     * launched carrying the client id.
     */
    internal fun init() {
        val advanced = BackendToolWindowHost.flowToken()
        if (advanced != null) {
            if (_initialized) return
            _initialized = true
        }

        // When there is no factory the guard has already been set, so later calls do not retry.
        val factory = toolWindowFactory ?: return
        if (advanced == null) return

        ClientId.withClientId(session.clientId) {
            setAvailable(factory.shouldBeAvailable(project))
            factory.init(this)
            lifetime.coroutineScope.launch(asContextElement(session.clientId)) {
                factory.manage(this@BackendToolWindow, toolWindowManager)
            }.cancelOnDispose(disposable)
        }
    }

    /**
     * The flag is set before the factory runs, so a re-entrant getContentManager call made from
     * createToolWindowContent returns at once instead of building content twice.
     */
    internal fun createContentIfNeeded() {
        val advanced = BackendToolWindowHost.flowToken()
        if (advanced != null) {
            if (_contentCreated) return
            _contentCreated = true
        }

        val factory = toolWindowFactory ?: return
        if (advanced == null) return

        ClientId.withClientId(session.clientId) {
            factory.createToolWindowContent(project, this)
        }
    }

    override fun getComponent(): JComponent = _contentManager.component
    /**
     * Any access to the content manager first triggers lazy content creation.
     */
    override fun getContentManager() = createContentIfNeeded().let { _contentManager }
    /**
     * With a non-null token this returns null until content has been created; with a null token
     * the manager is always returned.
     */
    override fun getContentManagerIfCreated(): ContentManager? {
        val advanced = BackendToolWindowHost.flowToken()
        if (advanced != null && !_contentCreated) return null
        return _contentManager
    }
    override fun getDecorator(): InternalDecorator = _decorator
    override fun getDecoration() = ToolWindowEx.ToolWindowDecoration(_icon, additionalGearActions)
    /**
     * Goes through contentManager, so reading the empty text may create content; the cast assumes
     * that component implements ComponentWithEmptyText.
     */
    override fun getEmptyText(): StatusText? = (contentManager.component as ComponentWithEmptyText).emptyText

    override fun getAnchor() = toIdeaAnchor(_model.position)
    /**
     * The anchor always comes from the model position, so this setter has no effect.
     */
    override fun setAnchor(anchor: ToolWindowAnchor, runnable: Runnable?) {
    }

    override fun canCloseContents() = _model.canCloseContents
    override fun getType(): ToolWindowType {
        return ToolWindowType.DOCKED
    }

    override fun setType(type: ToolWindowType, runnable: Runnable?) {
    }

    override fun getInternalType(): ToolWindowType {
        return ToolWindowType.DOCKED
    }

    override fun isSplitMode() = _model.sideTool
    override fun setSplitMode(split: Boolean, runnable: Runnable?) {
    }

    override fun getReady(requestor: Any): ActionCallback = ActionCallback.DONE

    override fun getIcon(): Icon? = _icon
    /**
     * With a token, setting the same icon is ignored and a new one is stored; with a null token
     * the icon is not stored, yet the cached model is still cleared.
     */
    override fun setIcon(icon: Icon) {
        val advanced = BackendToolWindowHost.flowToken()
        if (advanced != null) {
            if (icon == _icon)
                return
            _icon = icon
        }
        // the model is rebuilt lazily by getIconModel()
        _iconModel = null
    }

    /**
     * Builds the model from _icon at most once per setIcon. Example: setIcon(a) clears the cache,
     * the first call converts a, and a second call returns that same cached model. With a null
     * token the cache is returned untouched, possibly null.
     */
    fun getIconModel(): IconModel? {
        if (BackendToolWindowHost.flowToken() == null)
            return _iconModel
        if (_iconModel != null)
            return _iconModel
        if (_icon == null)
            return _iconModel

        _iconModel = _icon?.toModel()

        return _iconModel
    }

    /**
     * The supplier reads the model title on every call, so it follows later model changes.
     */
    override fun getStripeTitleProvider() = Supplier { stripeTitle }
    override fun getStripeTitle() = _model.title.text.value
    override fun setStripeTitle(title: String) {
    }
    override fun setStripeTitleProvider(title: Supplier<String?>) {
    }

    /**
     * The title is the selected content's display name, null without a token or without a
     * selection.
     */
    override fun getTitle(): String? = if (BackendToolWindowHost.flowToken() != null) contentManager.selectedContent?.displayName else null
    override fun setTitle(title: String?) {
    }

    /**
     * An unset model state counts as Hidden, so the window is only visible once the model holds a
     * non-Hidden state.
     */
    override fun isVisible(): Boolean = _model.state.valueOrDefault(BeToolWindowState.Hidden) != BeToolWindowState.Hidden
    /**
     * With a token, the window must be visible and the manager must report it active under the
     * session's client id; with a null token this is just isVisible.
     */
    override fun isActive() = BackendToolWindowHost.flowToken()?.let { isVisible && ClientId.withClientId(session.clientId) { toolWindowManager.isActiveToolWindow(id) } } ?: isVisible

    /**
     * Falls back to true when there is no token or no host tool window with this id.
     */
    override fun isShowStripeButton(): Boolean {
        if (BackendToolWindowHost.flowToken() == null)
            return true
        return toolWindowManager.getHostToolWindow(id)?.isShowStripeButton ?: true
    }
    override fun setShowStripeButton(value: Boolean) {
    }

    override fun isAvailable(): Boolean = _available
    override fun setAvailable(value: Boolean) = setAvailable(value, null)
    /**
     * Only with a token and an actual change is the flag stored; turning it off also hides the
     * window. The runnable is queued with invokeLater in every case, changed or not.
     */
    override fun setAvailable(value: Boolean, runnable: Runnable?) {
        if (BackendToolWindowHost.flowToken() != null && _available != value) {
            _available = value

            if (!value) {
                toolWindowManager.hideToolWindow(id, false)
            }
        }

        runnable?.let { ApplicationManager.getApplication().invokeLater(runnable) }
    }

    /**
     * The runnable is queued after the show request returns, not after the window has appeared.
     */
    override fun show(runnable: Runnable?) {
        ClientId.withClientId(session.clientId) { toolWindowManager.showToolWindow(id) }
        runnable?.let { ApplicationManager.getApplication().invokeLater(runnable) }
    }

    override fun hide(runnable: Runnable?) {
        ClientId.withClientId(session.clientId) { toolWindowManager.hideToolWindow(id, false) }
        runnable?.let { ApplicationManager.getApplication().invokeLater(runnable) }
    }

    /**
     * The runnable and focus flag go to the manager; forced is not used.
     */
    override fun activate(runnable: Runnable?, autoFocusContents: Boolean, forced: Boolean) {
        ClientId.withClientId(session.clientId) {
            toolWindowManager.activateToolWindow(id, runnable, autoFocusContents)
        }
    }

    override fun remove() {
        ClientId.withClientId(session.clientId) {
            toolWindowManager.unregisterToolWindow(id)
        }
    }

    override fun setDefaultContentUiType(type: ToolWindowContentUiType) {
    }
    override fun getContentUiType(): ToolWindowContentUiType = ToolWindowContentUiType.TABBED
    override fun setContentUiType(type: ToolWindowContentUiType, runnable: Runnable?) {
    }

    override fun installWatcher(contentManager: ContentManager) = ContentManagerWatcher.watchContentManager(this, contentManager)
    override fun addContentManagerListener(listener: ContentManagerListener) = _contentManager.addContentManagerListener(listener)

    override fun setToHideOnEmptyContent(hideOnEmpty: Boolean) {
    }

    override fun setDefaultState(anchor: ToolWindowAnchor?, type: ToolWindowType?, floatingBounds: Rectangle?) {
    }

    override fun isAutoHide(): Boolean = false
    override fun setAutoHide(value: Boolean) {
    }

    override fun showContentPopup(inputEvent: InputEvent) {
    }

    /**
     * Keeps the caller's list reference as given for internal readers.
     */
    internal var titleActions: List<AnAction>? = null
    override fun setTitleActions(actions: MutableList<out AnAction>) {
        titleActions = actions
    }
    /**
     * Replaces, rather than appends to, the west group's actions.
     */
    override fun setTabActions(vararg actions: AnAction) {
        westActionGroup.removeAll()
        westActionGroup.addAll(*actions)
    }
    override fun setTabDoubleClickActions(actions: MutableList<AnAction>) {
    }

    override fun stretchWidth(value: Int) {
    }

    override fun stretchHeight(value: Int) {
    }

    /**
     * Returned to callers through getDecoration together with the current icon.
     */
    override fun setAdditionalGearActions(additionalGearActions: ActionGroup?) {
        this.additionalGearActions = additionalGearActions
    }

    internal val westActionGroup: DefaultActionGroup = DefaultActionGroup()

    private var additionalGearActions: ActionGroup? = null
}
