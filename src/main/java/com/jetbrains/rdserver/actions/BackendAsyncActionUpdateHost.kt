/*
 * Turns the caches of a suspending action update session into the models sent for a client
 * session: one list of action presentations by id, one of group children by id, and one of inline
 * actions by the action that holds them. dumpUpdateSessionCaches walks the caches once, then fills
 * in presentations for groups that had only cached children, and may then check the result against
 * a target group, logging errors if it falls short. The cache keys, the data key name and the log
 * texts are kept encoded in a string table built when the file's class initializes. They are
 * decoded on first use and stored in a parallel array.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.EmptyAction
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.impl.SuspendingUpdateSession
import com.intellij.openapi.actionSystem.impl.SuspendingUpdateSessionInternal
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehavior
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.actionSystem.remoting.ActionWithMergeId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.ComponentManagerEx
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Key
import com.jetbrains.rd.actions.DynamicActionsIdHolder
import com.jetbrains.rd.actions.toModel
import com.jetbrains.rd.ide.model.ActionIdAndPresentationModel
import com.jetbrains.rd.ide.model.GroupIdAndChildrenModel
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

// Masks applied to the encoded chunks while splitting them into the string table.
private val CHUNK_MASKS = intArrayOf(35, 58, 80, 106, 5, 39, 65)

// Per-string key offsets, selected by the first encoded character.
private val KEY_OFFSETS = intArrayOf(
  103, 134, 67, 212, 23, 125, 114, 50, 137, 149, 1, 111, 86, 136, 167, 249,
  76, 245, 185, 112, 189, 19, 155, 24, 62, 205, 234, 232, 17, 138, 196, 100,
  42, 183, 180, 163, 150, 65, 16, 160, 75, 90, 241, 129, 162, 11, 177, 5,
  191, 124, 242, 31, 15, 27, 33, 0, 120, 144, 254, 2, 200, 53, 193, 179,
  133, 215, 107, 92, 79, 72, 59, 168, 255, 237, 214, 170, 220, 202, 58, 147,
  80, 238, 83, 216, 106, 66, 87, 60, 176, 44, 116, 35, 233, 20, 95, 132,
  246, 73, 157, 96, 68, 235, 118, 115, 231, 41, 204, 186, 148, 221, 154, 28,
  198, 77, 251, 93, 158, 46, 190, 146, 119, 34, 135, 69, 240, 208, 210, 213,
  84, 40, 164, 229, 225, 63, 37, 151, 108, 55, 101, 52, 248, 127, 121, 85,
  247, 203, 161, 54, 39, 184, 253, 223, 199, 217, 64, 70, 6, 152, 153, 32,
  206, 109, 156, 165, 169, 45, 122, 230, 22, 227, 117, 4, 47, 195, 181, 10,
  243, 141, 51, 8, 175, 110, 48, 43, 49, 187, 194, 12, 26, 97, 91, 71,
  57, 21, 239, 36, 236, 128, 113, 252, 25, 197, 13, 130, 178, 81, 143, 74,
  182, 30, 3, 171, 218, 224, 104, 209, 192, 140, 88, 173, 7, 222, 226, 102,
  166, 105, 219, 82, 172, 61, 142, 9, 174, 123, 201, 98, 228, 139, 18, 14,
  145, 250, 99, 207, 29, 211, 78, 188, 159, 89, 126, 131, 56, 244, 94, 38
)

// Strings are kept encoded and decoded lazily on first use.
private val ENCODED_STRINGS = arrayOfNulls<String>(17).also { table ->
  val next = splitEncodedChunk("", 'W'.code, 84, table, 0)
  splitEncodedChunk("", 0x1a, 3, table, next)
}

/**
 * Holds the decoded form of each slot in ENCODED_STRINGS, so each string is decoded at most once.
 */
private val DECODED_STRINGS = arrayOfNulls<String>(17)

/**
 * The key's name is decoded once, when this file's class initializes.
 */
internal val CompositeIdWrapperGroupKey = Key.create<List<AnAction>>(decodeString(1356030161, 1356035928, 1356032316))

internal val LOG = Logger.getInstance(BackendAsyncActionHost::class.java)

suspend fun dumpUpdateSessionCaches(updateSession: SuspendingUpdateSession, session: ClientAppSession, converter: BackendActionConverter, options: BackendActionConverter.Options, targetGroup: ActionGroup?): Triple<List<ActionIdAndPresentationModel>, List<GroupIdAndChildrenModel>, List<GroupIdAndChildrenModel>> {
  // One id holder per client session gives ids to actions that have neither a provided id nor a
  // merge id.
  val dynamicIdsHolder = (session as ComponentManagerEx).getServiceAsync(DynamicActionsIdHolder::class.java)
  val presentationSet = hashSetOf<String>()
  val childrenMap = hashMapOf<String, AnAction>()
  val presentationResult = arrayListOf<ActionIdAndPresentationModel>()
  val childrenResult = arrayListOf<GroupIdAndChildrenModel>()
  val inlineActions = arrayListOf<GroupIdAndChildrenModel>()
  (updateSession as SuspendingUpdateSessionInternal).visitCaches { action, key, value ->
    if (action is Separator || action is EmptyAction || action is CompositeIdWrapperGroup) {
      return@visitCaches
    }
    if ((action as? ActionRemoteBehaviorSpecification)?.behavior == ActionRemoteBehavior.FrontendOnly) return@visitCaches
    // The provider id comes first, then the merge id, and the dynamic id is the last fallback, so
    // an action always ends up with a non-null id.
    val id = BackendActionIdProvider.getId(action, session) ?: (action as? ActionWithMergeId)?.mergeId ?: dynamicIdsHolder.getOrCreateId(action)
    when (key) {
      // This key's cached value is a Presentation. The id is also recorded in presentationSet, so
      // the later pass skips groups that already have one.
      decodeString(1896258980, -1896259072, 1896256589) -> {
        val presentation = value as Presentation
        presentationResult.add(ActionIdAndPresentationModel(id, presentation.toModel(action)))
        presentationSet.add(id)
        // Inline actions are optional. If the presentation has none, nothing is added to
        // inlineActions.
        val presentationInlineActions = presentation.getClientProperty(ActionUtil.INLINE_ACTIONS) ?: return@visitCaches
        inlineActions.add(GroupIdAndChildrenModel(id, presentationInlineActions.mapNotNull {
          converter.createModel(it, options)
        }))
      }
      // This key's cached value is a group's child list. Frontend-only children are dropped, and
      // so are children the converter returns no model for.
      decodeString(1896258979, 1896280015, 1896256589) -> {
        val actions = value as List<AnAction>
        childrenResult.add(GroupIdAndChildrenModel(id, actions.mapNotNull {
          if ((it as? ActionRemoteBehaviorSpecification)?.behavior == ActionRemoteBehavior.FrontendOnly) null else converter.createModel(it, options)
        }))
        // A later group with the same id overwrites the earlier entry.
        childrenMap[id] = action
      }
    }
  }
  coroutineScope {
    // Groups whose children were cached but whose presentation was not get one computed now. All
    // of them run concurrently, and awaitAll keeps their order.
    presentationResult.addAll(childrenResult.filterNot { presentationSet.contains(it.id) }.map {
      async {
        // This non-null assertion holds because every id in childrenResult was put into
        // childrenMap in the same branch.
        val action = childrenMap[it.id]!!
        val presentation = updateSession.presentationEx(action)
        ActionIdAndPresentationModel(it.id, presentation.toModel(action))
      }
    }.awaitAll())
  }
  // The check only logs. It never changes the returned lists.
  targetGroup?.let { checkResultForTargetGroup(it, session, presentationResult, childrenResult, childrenMap) }
  // The order is presentations, then children, then inline actions.
  return Triple(presentationResult, childrenResult, inlineActions)
}

private fun checkResultForTargetGroup(
  targetGroup: ActionGroup,
  session: ClientAppSession,
  presentations: List<ActionIdAndPresentationModel>,
  children: List<GroupIdAndChildrenModel>,
  childrenMap: HashMap<String, AnAction>
) {
  // An empty result is logged with the group's class and id. The child check is skipped, because
  // it would flag every group.
  if (presentations.isEmpty() && children.isEmpty()) {
    val id = ((targetGroup as? CompositeIdWrapperGroup)?.id) ?: BackendActionIdProvider.getId(targetGroup, session)
    LOG.error(decodeString(762895144, -762892732, 762893001) + targetGroup.javaClass.name + decodeString(762895151, -762899387, 762893001) + id)
    return
  }

  // A composite wrapper is checked through the actions it wraps, and any other group through
  // itself. Only ActionGroup members are considered. A group with no id gives a null id, which
  // mapNotNull drops.
  val realChildActionsIds = ((targetGroup as? CompositeIdWrapperGroup)?.actions ?: listOf(targetGroup))
    .asSequence()
    .filterIsInstance<ActionGroup>()
    .mapNotNull {
      val childId = BackendActionIdProvider.getId(it, session)
      if (childrenMap[childId] == null) return@mapNotNull childId
      else return@mapNotNull null
    }
    .joinToString(decodeString(762895149, -762874234, 762893001))

  // Lists the groups whose children never reached the cache.
  if (realChildActionsIds.isNotEmpty()) {
    LOG.error(decodeString(762895148, -762902122, 762893001) + realChildActionsIds)
  }
}

// Splits one encoded chunk into table entries; each entry is preceded by its length,
// except the first one, whose length is passed in. Returns the next free table slot.
private fun splitEncodedChunk(data: String, firstLength: Int, key: Int, table: Array<String?>, start: Int): Int {
  // Each character is XORed with key XOR CHUNK_MASKS[index % 7], so the mask repeats every 7
  // characters.
  var slot = start
  var length = firstLength
  var position = 0
  while (true) {
    val chars = data.substring(position, position + length).toCharArray()
    for (index in chars.indices) {
      chars[index] = (chars[index].code xor (key xor CHUNK_MASKS[index % 7])).toChar()
    }
    table[slot++] = String(chars).intern()
    position += length
    if (position >= data.length) break
    // After each entry, one character gives the length of the next entry. For example, a character
    // with code 5 means the next 5 characters form the next entry.
    length = data[position].code
    position++
  }
  return slot
}

private fun decodeString(selector: Int, seed: Int, siteKey: Int): String {
  // The slot is the XOR of the selector, the site key and a constant, cut to 16 bits. It must fall
  // inside the 17-entry tables.
  val slot = (selector xor siteKey xor 0x9e2) and 0xffff
  DECODED_STRINGS[slot]?.let { return it }
  val chars = ENCODED_STRINGS[slot]!!.toCharArray()
  // The first encoded character, taken as a byte, picks an offset from KEY_OFFSETS. It is read
  // before any character is changed.
  val offset = KEY_OFFSETS[chars[0].code and 0xff]
  val mixed = seed xor siteKey
  // Even positions use the low byte of seed XOR siteKey, and odd positions use the next byte. Both
  // are reduced by the offset and wrapped into 0..255: 10 - 103 = -93, then -93 + 256 = 163.
  var evenKey = (mixed and 0xff) - offset
  if (evenKey < 0) evenKey += 256
  var oddKey = ((mixed and 0xffff) ushr 8) - offset
  if (oddKey < 0) oddKey += 256
  for (index in chars.indices) {
    if (index % 2 == 0) {
      chars[index] = (chars[index].code xor evenKey).toChar()
      // The key is rotated right by 3 within 8 bits, then XORed with the character just decoded.
      // Each key therefore depends on the output before it, so decoding has to run front to back.
      evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[index].code) and 0xff
    }
    else {
      chars[index] = (chars[index].code xor oddKey).toChar()
      oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[index].code) and 0xff
    }
  }
  // The interned result is stored in DECODED_STRINGS, so later calls for the same slot return it
  // without decoding again.
  val decoded = String(chars).intern()
  DECODED_STRINGS[slot] = decoded
  return decoded
}
