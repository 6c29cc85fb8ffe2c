/*
 * Serves the IDE settings of one client session to a remote frontend through the
 * RemoteSettingsModel, with one entry keyed by the project, or by no project. bind runs a first
 * refresh on the EDT and then runs it again whenever a plugin is loaded or unloaded. A refresh
 * either publishes a new RemoteSettingsSession or marks the current one for disposal and waits
 * until the frontend reports that it can be disposed. Each session finds configurables by id,
 * builds and caches their Swing components and sends them as transferred controls, while apply,
 * reset and modification checks from the remote side drive the configurables under the local
 * client id. The companion holds lookup tables and cached string decoding that supply log text and
 * a window client-property key.
 */
package com.jetbrains.rdserver.options

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.DataManager
import com.intellij.ide.plugins.DynamicPluginListener
import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableGroup
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.options.UnnamedConfigurable
import com.intellij.openapi.options.ex.ConfigurableCardPanel
import com.intellij.openapi.options.ex.Settings
import com.intellij.openapi.options.newEditor.SettingsTreeView
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk
import com.jetbrains.codeWithMe.model.BeControlConfigurableComponentContent
import com.jetbrains.codeWithMe.model.ConfigurableComponent
import com.jetbrains.codeWithMe.model.ConfigurableModel
import com.jetbrains.codeWithMe.model.EmptyConfigurableComponentContent
import com.jetbrains.codeWithMe.model.RemoteSettingsModel
import com.jetbrains.codeWithMe.model.RemoteSettingsSession
import com.jetbrains.codeWithMe.model.RemoteSettingsSessionKey
import com.jetbrains.codeWithMe.model.TopComponentControllerModel
import com.jetbrains.codeWithMe.model.TopComponentModel
import com.jetbrains.codeWithMe.model.d
import com.jetbrains.codeWithMe.model.remoteSettingsModel
import com.jetbrains.rd.platform.rdProjectId
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.lux.util.createDirectTransferComponent

import java.awt.Component
import java.lang.reflect.InvocationTargetException
import java.util.IdentityHashMap
import java.util.LinkedHashSet
import java.util.concurrent.atomic.AtomicBoolean

import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JPanel
import javax.swing.SwingUtilities

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.resolvedPromise

/**
 * One host publishes its sessions one after another, and all of them share a single component
 * cache and one refresh flag. Every coroutine and subscription is tied to lifetime, so they all
 * end when the lifetime terminates.
 */
class BackendRemoteSettingsHost(
  private val lifetime: Lifetime,
  private val project: Project?,  // can be null
  private val session: ClientAppSession,
) {
  /**
   * The model is read through session.protocol on each access and is not stored in a field.
   */
  private val model: RemoteSettingsModel get() = session.protocol.remoteSettingsModel
  /**
   * The project's rd id forms the map key, so each project has at most one session entry. A null
   * project gives a key with a null id.
   */
  private val key: RemoteSettingsSessionKey = RemoteSettingsSessionKey(project?.rdProjectId)
  /**
   * True while a refresh coroutine is queued but has not started. It lets a burst of plugin events
   * produce a single refresh.
   */
  private val isRefreshRequested = AtomicBoolean(false)

  /**
   * Keyed by object identity, so two configurables that are equal but distinct get separate
   * components. Entries stay until disposeComponents runs on apply or cancel.
   */
  private val initializedConfigurables = IdentityHashMap<Configurable, JComponent>()

  /**
   * Returns the cached component if there is one. Otherwise, with createIfNeeded set to false, it
   * returns null without creating anything. With true, it creates the component once and caches
   * it, so later calls for the same instance reuse it.
   */
  private fun getComponent(configurable: Configurable, createIfNeeded: Boolean): JComponent? {
    initializedConfigurables[configurable]?.let {
      return it
    }
    if (!createIfNeeded) return null
    val component = ConfigurableCardPanel.createConfigurableComponent(configurable)
    initializedConfigurables[configurable] = component
    return component
  }

  /**
   * Calls disposeUIResources on every configurable that has a cached component and then empties
   * the cache. The next session's views therefore build fresh components.
   */
  private fun disposeComponents() {
    for (entry in initializedConfigurables) {
      entry.key.disposeUIResources()
    }
    initializedConfigurables.clear()
  }

  /**
   * The first refresh runs on the EDT before the plugin listener is subscribed. The message-bus
   * connection is disposed through a nested disposable when lifetime terminates.
   */
  fun bind(): Job = lifetime.coroutineScope.launch {
    withContext(Dispatchers.EDT) {
      refreshRemoteSettingsModel()
    }

    ApplicationManager.getApplication().messageBus.connect(lifetime.createNestedDisposable())
      .subscribe(DynamicPluginListener.TOPIC, object : DynamicPluginListener {
        // Loading or unloading a plugin can change the set of configurables, so the session is
        // rebuilt instead of patched.
        override fun pluginLoaded(pluginDescriptor: IdeaPluginDescriptor) {
          requestRefresh()
        }

        override fun pluginUnloaded(pluginDescriptor: IdeaPluginDescriptor, isUpdate: Boolean) {
          requestRefresh()
        }
      })
  }

  private fun requestRefresh() {
    // Only the caller that flips the flag from false to true schedules work. Concurrent callers
    // return at once, because the pending refresh will cover their change.
    if (!isRefreshRequested.compareAndSet(false, true)) {
      return
    }
    lifetime.coroutineScope.launch(Dispatchers.EDT) {
      // The flag is cleared before the refresh runs, so an event that arrives during the refresh
      // schedules one more pass instead of being lost.
      isRefreshRequested.set(false)
      refreshRemoteSettingsModel()
    }
  }

  /**
   * Works as a small state machine over the published session. With no session, or one the
   * frontend already allows to be disposed, a new session replaces it. If disposal is already
   * planned, it only waits. Otherwise it marks the session for disposal and subscribes to
   * canBeDisposed, so the frontend decides when the swap happens.
   */
  private suspend fun refreshRemoteSettingsModel() {
    // Only the low 32 bits of the literal survive toInt. That value is the salt for every
    // decryptString call in this method.
    val salt = 74005020146674L.toInt()
    val remoteSettingsSession = model.remoteSettingsSessions[key]
    if (remoteSettingsSession == null) {
      LOG.trace(decryptString(-1561305840 + -(-10855 and 0xFFFF), -1561305840 + -(-19461 and 0xFFFF), salt))
      model.remoteSettingsSessions[key] = createNewSession()
      return
    }
    // The frontend has released the old session, so replacing the map entry is enough.
    if (remoteSettingsSession.canBeDisposed.value) {
      LOG.trace(decryptString(-1561305840 + -(-10848 and 0xFFFF), 1561305840 + (-19663 and 0xFFFF), salt))
      model.remoteSettingsSessions[key] = createNewSession()
      return
    }
    // A subscription from an earlier pass is already waiting for canBeDisposed, so adding another
    // would add nothing.
    if (remoteSettingsSession.plannedToDispose.value) {
      LOG.trace(decryptString(-1561305840 + -(-10850 and 0xFFFF), -1561305840 + -(-18089 and 0xFFFF), salt))
      return
    }

    LOG.trace(decryptString(-1561305840 + -(-10849 and 0xFFFF), -1561305840 + -(-23432 and 0xFFFF), salt))
    // Setting plannedToDispose tells the frontend that this session is about to be replaced.
    remoteSettingsSession.plannedToDispose.set(true)
    remoteSettingsSession.canBeDisposed.advise(lifetime) { canBeDisposed ->
      val lambdaSalt = 34263006774712L.toInt()
      LOG.trace(decryptString(2052687270 - 3196, 2052687270 - 18778, lambdaSalt) + canBeDisposed)
      // When canBeDisposed turns true, the next refresh reaches the canBeDisposed branch above and
      // publishes a new session.
      if (canBeDisposed) {
        LOG.trace(decryptString(2052687270 - 3195, -2052687270 - -30511, lambdaSalt))
        requestRefresh()
      }
    }
  }

  /**
   * Builds the session on the Default dispatcher. A client that is not the controller gets a
   * session with no configurables and no groups, and none of the handlers below are attached for
   * it.
   */
  private suspend fun createNewSession(): RemoteSettingsSession {
    return withContext(Dispatchers.Default) {
      if (!session.isController) {
        return@withContext RemoteSettingsSession(emptyList(), emptyList())
      }
      val storage = BackendConfigurablesStorage(project)
      val remoteSettingsSession = RemoteSettingsSession(storage.configurablesInfos, storage.groupInfos)

      // Configurables that the remote side has opened in this session. The LinkedHashSet applies
      // them in the order they were first opened and ignores repeats.
      val configurables = LinkedHashSet<UnnamedConfigurable>()
      // A single group with an empty display name that exposes all the storage's configurables. It
      // exists only to build the Settings object below.
      val group = object : ConfigurableGroup {
        override fun getDisplayName(): String = ""

        override fun getConfigurables(): Array<Configurable> = storage.configurables
      }
      val groups = listOf(group)
      // A Settings object whose selection resolves at once and whose search text is ignored.
      // Configurables that look up Settings.KEY still get an object back.
      val mySettings = object : Settings(groups) {
        override fun selectImpl(configurable: Configurable?): Promise<in Any> = resolvedPromise<Any>()

        override fun setSearchText(option: String?) {
        }
      }

      val dataContextPanel = JPanel()
      // The data provider is registered only if lifetime is still alive, and it is removed when
      // the lifetime ends. Any component whose data context passes through dataContextPanel can
      // resolve Settings.KEY to mySettings.
      lifetime.bracketIfAlive({
                                DataManager.registerDataProvider(dataContextPanel) { dataId -> if (Settings.KEY.`is`(dataId)) mySettings else null }
                              }, {
                                DataManager.removeDataProvider(dataContextPanel)
                              })

      // On apply, the opened configurables are checked and applied, and then the set and the
      // component cache are both cleared. Cancel does the same clearing without applying.
      remoteSettingsSession.apply.advise(lifetime) {
        applyChangesIfNeed(configurables)
        configurables.clear()
        disposeComponents()
      }

      remoteSettingsSession.cancel.advise(lifetime) {
        configurables.clear()
        disposeComponents()
      }

      @Suppress("RemoveExplicitTypeArguments")
      val spotlightsManager = lazy<BackendSpotlightsManager> {
        BackendSpotlightsManager(project, listOf(group), remoteSettingsSession, lifetime, lifetime.coroutineScope)
      }


      // Each entry in configurablesModels gets its own lifetime, which ends when the entry is
      // removed. An id that storage cannot resolve is reported, and its configurable is not added
      // to the apply set.
      remoteSettingsSession.configurablesModels.view(lifetime) { configurableModelLifetime, configurableId, configurableModel ->
        val configurable = storage.getConfigurable(configurableId)
        if (configurable == null) {
          showConfigurableNotFoundError(configurableId, configurableModel, configurableModelLifetime)
          return@view
        }

        configurables.add(configurable)

        initConfigurableModel(configurableModel, configurable, configurableModelLifetime, spotlightsManager, dataContextPanel)
      }

      LOG.trace(decryptSessionString(-225309330 + -(-28800 and 0xFFFF), 225309330 + (-8534 and 0xFFFF), 85023397954148L.toInt()))
      return@withContext remoteSettingsSession
    }
  }

  /**
   * The Swing component is created eagerly under the local client id. Apply, reset and
   * modification-check signals from the remote side are then wired to the configurable for as long
   * as the model's lifetime lasts.
   */
  private fun initConfigurableModel(configurableModel: ConfigurableModel,
                                    configurable: Configurable,
                                    configurableModelLifetime: Lifetime,
                                    spotlightsManager: Lazy<BackendSpotlightsManager>,
                                    dataContextPanel: JComponent) {
    val component = ClientId.withExplicitClientId(ClientId.localId) {
      getComponent(configurable, true)
    }

    configurableModel.apply.advise(configurableModelLifetime) {
      try {
        ClientId.withExplicitClientId(ClientId.localId) {
          configurable.apply()
        }
      }
      catch (e: ConfigurationException) {
        LOG.warn(e)
        showOnApplyExceptionMessage(e, configurable)
      }
    }

    configurableModel.reset.advise(configurableModelLifetime) {
      ClientId.withExplicitClientId(ClientId.localId) {
        configurable.reset()
      }
    }

    // checkIsModified acts as a request. The answer is written back into the isModified property
    // for the remote side to read.
    configurableModel.checkIsModified.advise(configurableModelLifetime) {
      val isModified = ClientId.withExplicitClientId(ClientId.localId) {
        configurable.isModified
      }
      configurableModel.isModified.set(isModified)
    }

    // Every non-null content component gets a fresh lifetime and its own transferred control.
    // Replacing the value ends the previous control's lifetime.
    configurableModel.contentComponent.viewNotNull(configurableModelLifetime) { componentLifetime, contentComponent ->
      createComponent(contentComponent, configurable, component, componentLifetime, spotlightsManager.value, dataContextPanel)
    }

    // Configurables that provide no top component leave topComponentModel untouched.
    val topComponentProvider = configurable.asTopComponentProvider()
    if (topComponentProvider != null) {
      configurableModel.topComponentModel.viewNotNull(configurableModelLifetime) { componentLifetime, topComponentModel ->
        createComponent(topComponentModel, topComponentProvider, componentLifetime)
      }
    }
  }

  /**
   * Logs the error once. Every later non-null content component for this model then shows the same
   * message as a label, in place of the settings UI.
   */
  private fun showConfigurableNotFoundError(configurableId: String,
                                            configurableModel: ConfigurableModel,
                                            lifetime: Lifetime) {
    val message = SplitBackendBundle.message(
      decryptString(435676680 - 16539, -435676680 - -7987, 131138672122339L.toInt()), configurableId)
    LOG.error(message)
    configurableModel.contentComponent.advise(lifetime) {
      it ?: return@advise
      it.content.set(BeControlConfigurableComponentContent(label(message)))
    }
  }

  /**
   * Fills the remote content slot for one configurable. Without a Swing component, the frontend
   * gets empty content. Otherwise it gets a spotlight painter and a direct-transfer control whose
   * data context goes through dataContextPanel.
   */
  private fun createComponent(thisComponent: ConfigurableComponent,
                              configurable: Configurable,
                              configurableComponent: JComponent?,
                              lifetime: Lifetime,
                              spotlightsManager: BackendSpotlightsManager,
                              dataContextPanel: JComponent) {
    if (configurableComponent == null) {
      thisComponent.content.set(EmptyConfigurableComponentContent())
      return
    }
    spotlightsManager.installSpotlightPainter(configurableComponent, configurable, lifetime)

    val control = lifetime.createDirectTransferComponent(session, configurableComponent, dataContextPanel = dataContextPanel)

    // If the component already sits inside a JDialog, that dialog's root pane is tagged with
    // SETTINGS_HOST_WINDOW_KEY set to true.
    val dialogWindow = SwingUtilities.getWindowAncestor(configurableComponent) as? JDialog
    dialogWindow?.rootPane?.putClientProperty(SETTINGS_HOST_WINDOW_KEY, true)

    thisComponent.content.set(BeControlConfigurableComponentContent(control))
  }

  /**
   * Each top component model gets a new controller model. The controller forwards setLeftComponent
   * and showProgress into it, so the provider can update the left side and the progress state
   * after getCenterComponent returns.
   */
  private fun createComponent(thisComponent: TopComponentModel,
                              topComponentProvider: Configurable.TopComponentProvider,
                              lifetime: Lifetime) {
    val topComponentControllerModel = TopComponentControllerModel()
    thisComponent.topComponentControllerModel.set(topComponentControllerModel)
    val componentController = object : Configurable.TopComponentController {
      override fun setLeftComponent(component: Component?) {
        // A null component clears the left slot. Any other component is transferred under the same
        // lifetime as the center component.
        topComponentControllerModel.leftComponent.set(component?.let { lifetime.createDirectTransferComponent(session, it) })
      }

      override fun showProgress(start: Boolean) {
        topComponentControllerModel.showProgress.set(start)
      }
    }
    val centerComponent = topComponentProvider.getCenterComponent(componentController)
    val control = lifetime.createDirectTransferComponent(session, centerComponent)
    thisComponent.topComponent.set(control)
  }

  /**
   * Applies only the opened configurables that report changes, and measures the check and apply
   * phases with three readings. A configurable whose isModified throws is counted and treated as
   * unmodified. An apply that throws ConfigurationException shows a dialog and is not counted,
   * while any other throwable is counted and logged as an error.
   */
  private fun applyChangesIfNeed(probablyChangedConfigurables: Set<UnnamedConfigurable>) {
    val salt = 76378312433496L.toInt()
    // the uptime source is resolved reflectively
    val startTimeArgs = d.d()
    val startTimeMethod = d.d(6832961622004273055L, 76378312433496L)
    // The reflective call is static, because it is invoked on null. Unwrapping
    // InvocationTargetException rethrows the real cause instead of the reflection wrapper.
    val startTime = try {
      startTimeMethod.invoke(null, *startTimeArgs) as Long
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }
    var exceptionDuringCheckModifiedCnt = 0
    var exceptionDuringOnApplyCnt = 0
    val modifiedConfigurables = probablyChangedConfigurables.filter { configurable ->
      try {
        ClientId.withExplicitClientId(ClientId.localId) { configurable.isModified }
      }
      catch (e: Throwable) {
        exceptionDuringCheckModifiedCnt++
        LOG.error(e)
        false
      }
    }

    val afterCheckArgs = d.d()
    val afterCheckMethod = d.d(6832961622004273055L, 76378312433496L)
    val afterCheckTime = try {
      afterCheckMethod.invoke(null, *afterCheckArgs) as Long
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }
    val checkModifiedTime = afterCheckTime - startTime

    for (configurable in modifiedConfigurables) {
      try {
        ClientId.withExplicitClientId(ClientId.localId) { configurable.apply() }
      }
      catch (e: ConfigurationException) {
        LOG.warn(e)
        showOnApplyExceptionMessage(e, configurable)
      }
      catch (e: Throwable) {
        exceptionDuringOnApplyCnt++
        LOG.error(e)
      }
    }

    val afterApplyArgs = d.d()
    val afterApplyMethod = d.d(6832961622004273055L, 76378312433496L)
    val afterApplyTime = try {
      afterApplyMethod.invoke(null, *afterApplyArgs) as Long
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }
    // This equals afterApplyTime minus afterCheckTime. For example, readings of 1000, 1150 and
    // 1400 give a checkModifiedTime of 150 and an applyTime of 250.
    val applyTime = afterApplyTime - startTime - checkModifiedTime

    val allConfigurablesCount = probablyChangedConfigurables.size
    val modifiedConfigurablesCount = modifiedConfigurables.size

    // Joins the two durations, the opened and modified counts and the two failure counts into one
    // log line.
    val message = decryptString(908970450 + 23042, 908970450 + 25745, salt) + checkModifiedTime +
                  decryptString(908970450 + 23043, -908970450 - 25009, salt) + applyTime +
                  decryptString(908970450 + 23040, -908970450 - 29545, salt) + allConfigurablesCount +
                  decryptString(908970450 + 23041, -908970450 + -(-22009 and 0xFFFF), salt) + modifiedConfigurablesCount +
                  decryptString(908970450 + 23038, 908970450 + 27939, salt) + exceptionDuringCheckModifiedCnt +
                  decryptString(908970450 + 23039, 908970450 + (-30997 and 0xFFFF), salt) + exceptionDuringOnApplyCnt
    // Exceeding either limit raises the log level from trace to warn. In the example above, 150 is
    // greater than 100, so the line is logged as a warning.
    if (checkModifiedTime > 100 || applyTime > 1000) {
      LOG.warn(decryptString(908970450 + 23036, 908970450 + 22292, salt) + message)
    }
    else {
      LOG.trace(message)
    }
  }

  /**
   * Builds an HTML error dialog that first names the failing configurable, or uses a generic
   * heading when the configurable has no display name, and then shows the exception's HTML
   * message.
   */
  private fun showOnApplyExceptionMessage(e: ConfigurationException, configurable: UnnamedConfigurable) {
    val salt = 87590282571612L.toInt()
    val message = HtmlBuilder()

    val projectToUse: Project? = if (configurable is Configurable) {
      val problemIn = SplitBackendBundle.message(
        decryptString(-1280422830 - 30855, -1280422830 + -(-31143 and 0xFFFF), salt), configurable.displayName)
      message.append(problemIn).br()
      // The project returned here decides which window owns the dialog. A Configurable that is not
      // an UnnamedConfigurable-only object is the only case that can use it.
      SettingsTreeView.prepareProject(null, configurable)
    } else {
      message.append(SplitBackendBundle.message(decryptString(-1280422830 - 30857, -1280422830 - 25706, salt))).br()
      null
    }

    // Falls back to the first project session's project when the configurable gives no project.
    // The result can still be null when the session has no projects.
    @Suppress("NAME_SHADOWING") val project = projectToUse ?: session.projectSessions.firstOrNull()?.project

    message.append(e.messageHtml)
    Messages.showMessageDialog(project, message.wrapWith(HtmlChunk.html()).toString(), e.title, Messages.getErrorIcon())
  }

  companion object {
    // Per-string key offsets, selected by the first character of an encrypted entry.
    private val STRING_SHIFTS = intArrayOf(
      130, 127, 93, 198, 89, 26, 203, 231, 138, 6,
      205, 48, 160, 75, 227, 178, 176, 118, 228, 186,
      183, 103, 208, 139, 173, 153, 21, 132, 8, 110,
      70, 177, 254, 87, 30, 243, 115, 174, 241, 220,
      38, 216, 16, 33, 214, 143, 101, 218, 141, 137,
      133, 242, 42, 201, 107, 35, 191, 91, 116, 59,
      36, 40, 71, 92, 72, 76, 181, 117, 1, 2,
      22, 123, 65, 211, 151, 63, 23, 78, 204, 114,
      28, 197, 164, 99, 12, 235, 61, 146, 11, 142,
      90, 219, 222, 73, 106, 0, 155, 126, 249, 172,
      4, 253, 37, 44, 251, 157, 14, 125, 83, 113,
      27, 121, 229, 55, 58, 196, 129, 233, 85, 161,
      17, 234, 47, 199, 255, 88, 147, 32, 179, 200,
      246, 238, 108, 94, 81, 166, 102, 140, 158, 52,
      221, 159, 60, 74, 156, 51, 7, 10, 68, 56,
      171, 237, 41, 224, 215, 240, 217, 80, 57, 98,
      154, 250, 247, 135, 34, 162, 236, 119, 225, 105,
      86, 18, 109, 148, 145, 150, 100, 202, 49, 29,
      13, 24, 64, 185, 189, 192, 112, 31, 69, 232,
      195, 131, 122, 43, 77, 134, 54, 193, 213, 184,
      95, 20, 187, 15, 67, 168, 104, 19, 167, 46,
      9, 124, 45, 180, 3, 163, 50, 39, 226, 188,
      230, 244, 120, 212, 62, 152, 84, 97, 170, 96,
      169, 239, 182, 175, 53, 194, 66, 207, 111, 79,
      252, 144, 165, 5, 190, 223, 25, 128, 149, 245,
      210, 209, 136, 248, 206, 82,
    )

    /**
     * Also 256 entries. These serve decryptSessionString in the same way STRING_SHIFTS serves
     * decryptString.
     */
    private val SESSION_STRING_SHIFTS = intArrayOf(
      194, 202, 96, 187, 220, 195, 207, 3, 4, 68,
      203, 168, 126, 191, 185, 208, 237, 112, 205, 231,
      39, 254, 198, 19, 35, 77, 76, 137, 88, 75,
      21, 56, 41, 72, 224, 114, 154, 18, 116, 172,
      12, 221, 97, 178, 235, 166, 74, 250, 164, 36,
      65, 28, 42, 73, 32, 206, 84, 17, 201, 99,
      66, 79, 63, 200, 133, 43, 78, 111, 192, 115,
      80, 139, 158, 83, 131, 196, 217, 93, 223, 136,
      13, 218, 226, 157, 23, 244, 16, 121, 50, 119,
      34, 252, 48, 241, 215, 138, 183, 238, 229, 173,
      92, 184, 148, 22, 227, 20, 5, 82, 236, 156,
      130, 110, 182, 188, 62, 26, 127, 248, 180, 24,
      230, 91, 167, 125, 240, 210, 171, 122, 163, 46,
      246, 128, 38, 181, 249, 61, 108, 232, 40, 204,
      89, 146, 147, 55, 117, 124, 253, 47, 135, 243,
      25, 58, 132, 118, 101, 242, 247, 193, 60, 213,
      175, 142, 11, 189, 199, 59, 14, 141, 86, 144,
      159, 212, 85, 37, 251, 44, 49, 245, 8, 90,
      103, 219, 95, 51, 155, 179, 54, 150, 190, 233,
      239, 153, 113, 129, 102, 104, 255, 197, 234, 105,
      228, 109, 87, 123, 162, 30, 0, 9, 151, 140,
      176, 98, 211, 214, 149, 94, 145, 216, 170, 27,
      15, 57, 6, 10, 64, 107, 1, 177, 106, 71,
      169, 7, 152, 134, 70, 31, 69, 100, 222, 186,
      160, 209, 45, 143, 2, 29, 53, 33, 174, 67,
      120, 161, 81, 52, 225, 165,
    )

    /**
     * Thirty slots, filled by two unpacking passes. The second pass starts at the index where the
     * first one stopped.
     */
    private val encryptedStrings: Array<String?> = arrayOfNulls<String>(30).also { strings ->
      val unpackKeys = intArrayOf(61, 17, 63, 90, 97, 72, 38)
      val next = unpackStrings(strings, 0, "", 8, 27, unpackKeys)
      unpackStrings(strings, next, "", 11, 84, unpackKeys)
    }
    /**
     * Decoded results are cached by slot, so each entry is decoded at most once.
     */
    private val decryptedStrings = arrayOfNulls<String>(30)

    /**
     * Lazy, so this two-slot table is filled only on the first decryptSessionString call.
     */
    private val sessionEncryptedStrings: Array<String?> by lazy {
      arrayOfNulls<String>(2).also { strings ->
        unpackStrings(strings, 0, "", 29, 56, intArrayOf(121, 74, 19, 49, 125, 93, 66))
      }
    }
    private val sessionDecryptedStrings = arrayOfNulls<String>(2)

    /**
     * A public client-property key. createComponent uses it to tag dialog root panes that host
     * settings components.
     */
    val SETTINGS_HOST_WINDOW_KEY = Key.create<Boolean>(
      decryptString(-1689885510 - -(-5790 and 0xFFFF), -1689885510 - -(-25529 and 0xFFFF), 51327464321665L.toInt()))

    private val LOG = logger<BackendRemoteSettingsHost>()

    // Splits a packed string into length-prefixed chunks and XOR-decodes each chunk into target.
    private fun unpackStrings(target: Array<String?>, start: Int, packed: String, firstLength: Int, key: Int,
                              xorKeys: IntArray): Int {
      var index = start
      var length = firstLength
      var position = 0
      while (true) {
        val chars = packed.substring(position, position + length).toCharArray()
        for (i in chars.indices) {
          chars[i] = (chars[i].code xor (key xor xorKeys[i % 7])).toChar()
        }
        target[index++] = String(chars).intern()
        position += length
        if (position >= packed.length) {
          return index
        }
        length = packed[position].code
        position++
      }
    }

    /**
     * Takes id, seed and salt from the call sites, which must combine into a valid slot of the
     * 30-entry table.
     */
    private fun decryptString(id: Int, seed: Int, salt: Int): String =
      decrypt(encryptedStrings, decryptedStrings, STRING_SHIFTS, 0x7c86, id, seed, salt)

    private fun decryptSessionString(id: Int, seed: Int, salt: Int): String =
      decrypt(sessionEncryptedStrings, sessionDecryptedStrings, SESSION_STRING_SHIFTS, 0xffffbf8a.toInt(), id, seed, salt)

    // Decodes a table entry once and caches the result.
    private fun decrypt(encrypted: Array<String?>, decrypted: Array<String?>, shifts: IntArray, mask: Int,
                        id: Int, seed: Int, salt: Int): String {
      val index = (id xor salt xor mask) and 0xffff
      decrypted[index]?.let { return it }
      val chars = encrypted[index]!!.toCharArray()
      val shift = shifts[chars[0].code and 0xff]
      val mixed = seed xor salt
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      // Even and odd positions each carry their own key. After each character is decoded, its key
      // is rotated right by three bits within a byte and XORed with the decoded character, so
      // every output depends on earlier outputs of the same parity.
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val result = String(chars).intern()
      decrypted[index] = result
      return result
    }
  }
}
