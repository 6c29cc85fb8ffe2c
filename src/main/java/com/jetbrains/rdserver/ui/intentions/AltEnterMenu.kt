package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.intention.CustomizableIntentionAction
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.IntentionActionDelegate
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.codeInsight.intention.impl.CachedIntentions
import com.intellij.codeInsight.intention.impl.IntentionActionWithTextCaching
import com.intellij.codeInsight.intention.impl.ShowIntentionActionsHandler
import com.intellij.codeInsight.intention.impl.preview.IntentionPreviewComputable
import com.intellij.codeInspection.actions.RunInspectionIntention
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.application.ReadConstraint
import com.intellij.openapi.application.constrainedReadAction
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.Cancellation
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.rd.util.setSuspendPreserveClientId
import com.intellij.openapi.util.Iconable
import com.intellij.psi.util.PsiUtilBase
import com.jetbrains.ide.model.popups.RdCustomizableIntentionActionProperties
import com.jetbrains.ide.model.popups.RdDefaultPopupWindowContext
import com.jetbrains.ide.model.popups.RdIntentionPreviewInfo
import com.jetbrains.ide.model.popups.RdPopupMenuItemKind
import com.jetbrains.ide.model.popups.RdPopupMenuItemPriority
import com.jetbrains.ide.model.popups.RdPopupMenuModel
import com.jetbrains.ide.model.popups.RdPopupMenuModelItem
import com.jetbrains.ide.model.popups.RdPopupMenuModelItems
import com.jetbrains.ide.model.popups.RdPopupSubmenuModel
import com.jetbrains.rd.ui.icons.toModel
import com.jetbrains.rd.ui.util.getStringPresentation
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rdserver.toRichAttributedText
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper

import javax.swing.Icon

internal class AltEnterMenu(private val session: ClientProjectSession, private val editor: Editor) {
  private val itemsById: MutableMap<Int, IntentionActionWithTextCaching> = mutableMapOf()
  private val actionsById: MutableMap<Int, IntentionAction> = mutableMapOf()

  companion object {
    // Per-position keys used when unpacking the encrypted string table
    private val CHUNK_KEYS = intArrayOf(75, 30, 106, 107, 16, 95, 60)

    // Substitution table selecting the starting keys from the first character of an encrypted string
    private val KEY_TABLE = intArrayOf(
      208, 6, 183, 177, 70, 235, 115, 47, 87, 254,
      67, 178, 236, 207, 190, 68, 41, 180, 221, 84,
      17, 38, 95, 97, 104, 64, 71, 143, 232, 129,
      11, 253, 130, 233, 198, 28, 194, 158, 72, 244,
      189, 116, 126, 39, 1, 182, 26, 120, 145, 60,
      148, 231, 73, 51, 156, 49, 74, 247, 89, 173,
      46, 144, 16, 18, 93, 138, 66, 113, 136, 157,
      124, 80, 206, 174, 147, 241, 45, 14, 226, 192,
      114, 12, 23, 154, 59, 102, 108, 92, 248, 223,
      121, 63, 204, 77, 197, 98, 7, 109, 125, 52,
      175, 135, 133, 107, 118, 228, 100, 161, 127, 196,
      229, 251, 201, 160, 185, 105, 35, 82, 79, 249,
      85, 184, 238, 214, 255, 153, 252, 5, 106, 78,
      171, 230, 203, 239, 54, 58, 172, 142, 132, 88,
      215, 217, 212, 4, 167, 134, 61, 94, 9, 3,
      237, 123, 140, 246, 44, 76, 20, 222, 15, 99,
      19, 21, 30, 250, 242, 50, 165, 202, 240, 163,
      110, 32, 187, 186, 57, 128, 34, 199, 31, 210,
      169, 170, 243, 37, 56, 179, 191, 65, 149, 164,
      139, 193, 8, 137, 122, 25, 245, 188, 83, 40,
      43, 48, 55, 162, 29, 103, 0, 91, 36, 216,
      200, 209, 62, 119, 181, 176, 219, 227, 151, 150,
      166, 131, 2, 211, 101, 155, 168, 220, 75, 24,
      218, 81, 22, 224, 159, 225, 90, 86, 111, 33,
      13, 96, 213, 112, 152, 117, 53, 146, 69, 205,
      141, 10, 42, 27, 195, 234
    )

    private val decryptedStrings: Array<String?> = arrayOfNulls(20)

    private val encryptedStrings: Array<String?> by lazy {
      val strings = arrayOfNulls<String>(20)
      var count = 0
      // Each segment holds packed chunks: the first has a fixed length, every later one is prefixed by its length
      for ((data, firstLength, segmentKey) in listOf(Triple("", 7, 26), Triple("", 31, 24))) {
        var offset = 0
        var length = firstLength
        while (true) {
          val chars = data.substring(offset, offset + length).toCharArray()
          var index = 0
          do {
            chars[index] = (chars[index].code xor (segmentKey xor CHUNK_KEYS[index % 7])).toChar()
            index++
          } while (index < chars.size)
          strings[count++] = String(chars).intern()
          offset += length
          if (offset >= data.length) break
          length = data[offset].code
          offset++
        }
      }
      strings
    }

    // Decrypts and caches an entry of the encrypted string table
    private fun decryptString(index: Int, key: Int, seed: Int): String {
      val slot = (index xor seed xor 0x7759) and 0xffff
      decryptedStrings[slot]?.let { return it }
      val chars = encryptedStrings[slot]!!.toCharArray()
      val shift = KEY_TABLE[chars[0].code and 0xff]
      val mixed = key xor seed
      var evenKey = ((mixed and 0xff) - shift).let { if (it < 0) it + 256 else it }
      var oddKey = (((mixed and 0xffff) ushr 8) - shift).let { if (it < 0) it + 256 else it }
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
      val decrypted = String(chars).intern()
      decryptedStrings[slot] = decrypted
      return decrypted
    }
  }

  fun createModel(lifetime: Lifetime, cachedIntentions: CachedIntentions): RdPopupMenuModel {
    val model = RdPopupMenuModel(emptyList(), RdDefaultPopupWindowContext(), null, true, true)
    model.items.set(RdPopupMenuModelItems(convertItems(cachedIntentions, session), 0, 0))
    model.executeItem.setSuspendPreserveClientId { lt, id -> executeItem(lt, id) }
    model.previewItem.setSuspendPreserveClientId { lt, id -> previewItem(lt, id) }
    model.expandSubmenu.viewNotNull(lifetime) { lt, expandRequest ->
      val item = itemsById[expandRequest.expandedItem] ?: run {
        LOG.debug(decryptString(-1505423618, -1505398867, 61120174193079L.toInt()) + expandRequest.expandedItem)
        return@viewNotNull
      }
      LOG.debug(decryptString(-1505423648, 1505422303, 61120174193079L.toInt()) + expandRequest.expandedItem)
      val submenu = RdPopupSubmenuModel(null, true, true)
      submenu.items.set(RdPopupMenuModelItems(convertItems(item.optionActions, session), 0, 0))
      submenu.executeItem.setSuspendPreserveClientId { lt, id -> executeItem(lt, id) }
      submenu.isPrepared.set(true)
      expandRequest.submenu.set(submenu)
    }
    model.isPrepared.set(true)
    return model
  }

  private suspend fun executeItem(lifetime: Lifetime, id: Int): Boolean {
    val action = actionsById[id] ?: return true
    HintManager.getInstance().hideAllHints()
    if (lifetime.isNotAlive) return true
    if (session.project.isDisposed) return true
    if (editor.isDisposed) return true
    if (!DumbService.getInstance(session.project).isUsableInCurrentContext(action)) return false
    val file = constrainedReadAction(ReadConstraint.withDocumentsCommitted(session.project)) {
      PsiUtilBase.getPsiFileInEditor(editor, session.project)
    } ?: return false
    return BackendFeelLuckyUiHelper.getInstance(session.appSession).executeWithUiInteractionMarker(IntentionActionFeelLuckyUiMarker.createToken(action)) {
      // The chosen action is invoked without being interrupted by cancellation
      Cancellation.withNonCancelableSection().use {
        ShowIntentionActionsHandler.chooseActionAndInvoke(file, editor, action, action.text)
      }
    }
  }

  private suspend fun previewItem(lifetime: Lifetime, id: Int): RdIntentionPreviewInfo? {
    val action = actionsById[id] ?: return null
    HintManager.getInstance().hideAllHints()
    if (lifetime.isNotAlive) return null
    if (session.project.isDisposed) return null
    if (editor.isDisposed) return null
    if (!DumbService.getInstance(session.project).isUsableInCurrentContext(action)) return null
    return constrainedReadAction(ReadConstraint.withDocumentsCommitted(session.project)) {
      val file = PsiUtilBase.getPsiFileInEditor(editor, session.project) ?: return@constrainedReadAction null
      val fixOffset = itemsById[id]?.fixOffset ?: -1
      val info = IntentionPreviewComputable(session.project, action, file, editor, fixOffset).call()
      val result = info.toRd()
      if (result == null && LOG.isTraceEnabled) {
        LOG.trace(decryptString(-1423627658, 1423634114, 114446569921853L.toInt()) + info.javaClass.simpleName +
                  decryptString(-1423627657, -1423634402, 114446569921853L.toInt()) + info)
      }
      result
    }
  }

  private fun convertItems(cachedIntentions: CachedIntentions, session: ClientProjectSession): List<RdPopupMenuModelItem> {
    return cachedIntentions.allActions
      .filter { isSupported(it.action, session) }
      .map { convertItem(it, cachedIntentions.getIcon(it), cachedIntentions.getKind(it), session) }
  }

  private fun CachedIntentions.getKind(action: IntentionActionWithTextCaching): RdPopupMenuItemKind {
    return when {
      errorFixes.contains(action) -> RdPopupMenuItemKind.ErrorFix
      inspectionFixes.contains(action) -> RdPopupMenuItemKind.InspectionFix
      intentions.contains(action) -> RdPopupMenuItemKind.Intention
      gutters.contains(action) -> RdPopupMenuItemKind.Gutter
      notifications.contains(action) -> RdPopupMenuItemKind.Notification
      else -> RdPopupMenuItemKind.Other
    }
  }

  private fun getPriority(intention: IntentionAction): RdPopupMenuItemPriority? {
    when (val unwrapped = IntentionActionDelegate.unwrap(intention)) {
      is PriorityAction -> {
        return when (unwrapped.priority) {
          PriorityAction.Priority.TOP -> RdPopupMenuItemPriority.TOP
          PriorityAction.Priority.HIGH -> RdPopupMenuItemPriority.HIGH
          PriorityAction.Priority.NORMAL -> RdPopupMenuItemPriority.NORMAL
          PriorityAction.Priority.LOW -> RdPopupMenuItemPriority.LOW
          PriorityAction.Priority.BOTTOM -> RdPopupMenuItemPriority.BOTTOM
        }
      }
      else -> return null
    }
  }

  private fun convertItem(item: IntentionActionWithTextCaching,
                          icon: Icon?,
                          kind: RdPopupMenuItemKind,
                          session: ClientProjectSession): RdPopupMenuModelItem {
    val itemId = idCounter.incrementAndGet()
    itemsById[itemId] = item
    val action = item.action
    actionsById[itemId] = action
    val children = item.optionActions
    return doConvertItem(action, itemId, icon, children, kind, session)
  }

  private fun tryGetActionId(intention: IntentionAction): String? {
    return if (intention is AnAction) ActionManager.getInstance().getId(intention) else null
  }

  private fun isSupported(action: IntentionAction, session: ClientProjectSession): Boolean {
    return if (!session.isController) action !is RunInspectionIntention
    else true
  }

  private fun convertItems(intentions: List<IntentionAction>, session: ClientProjectSession): List<RdPopupMenuModelItem> {
    return intentions
      .filter { isSupported(it, session) }
      .map { convertItem(it, emptyList(), session) }
  }

  private fun convertItem(intention: IntentionAction, children: List<IntentionAction>, session: ClientProjectSession): RdPopupMenuModelItem {
    val icon = (intention as? Iconable)?.getIcon(0)
    val itemId = idCounter.incrementAndGet()
    actionsById[itemId] = intention
    return doConvertItem(intention, itemId, icon, children, RdPopupMenuItemKind.Other, session)
  }

  private fun doConvertItem(intention: IntentionAction, itemId: Int, icon: Icon?, children: List<IntentionAction>, kind: RdPopupMenuItemKind, session: ClientProjectSession): RdPopupMenuModelItem {
    val customizableProperties = if (intention is CustomizableIntentionAction) {
      RdCustomizableIntentionActionProperties(
        intention.isShowIcon,
        intention.isSelectable,
        intention.isShowSubmenu,
        intention.tooltipText
      )
    }
    else {
      null
    }
    val iconPresentation = if (icon == null) null else toModel(icon)
    return RdPopupMenuModelItem(
      itemId, iconPresentation, null,
      intention.text.toRichAttributedText(),
      IntentionActionWithTextCaching.getShortcutSet(intention)
        ?.let { getStringPresentation(it) }
        ?.firstOrNull()
        ?.toRichAttributedText(),
      tryGetActionId(intention),
      null, null, false, true,
      children.isNotEmpty(),
      false,
      convertItems(children, session),
      kind,
      getPriority(intention),
      customizableProperties
    )
  }
}
