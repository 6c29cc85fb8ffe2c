/*
 * Turns a Swing JComboBox into a remote UI combo box control and keeps the two in sync. convert
 * picks an editor-backed control for editable boxes or a plain combo box of rendered items
 * otherwise. It then copies the enabled flag, maps a tracked named property to validation states
 * and may wrap the result in an empty border. Selection changes made on the model side are written
 * back to the Swing component between the beforeModelChange and afterModelChange hooks. For
 * non-editable boxes, a list data listener tied to the lifetime mirrors the Swing model's edits
 * into the control's values.
 */
package com.jetbrains.rdserver.ui.converters

import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeControlWithValidationOnProperty
import com.jetbrains.ide.model.uiautomation.BeEditorComboBox
import com.jetbrains.ide.model.uiautomation.BeEmptyBorder
import com.jetbrains.ide.model.uiautomation.ValidationResult
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.ide.model.uiautomation.ValidationStyle
import com.jetbrains.rd.ui.bedsl.dsl.combobox
import com.jetbrains.rd.ui.bedsl.dsl.withBorder
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.utils.ComponentPropertiesTrackerUtil
import javax.swing.JComboBox
import javax.swing.JList
import javax.swing.event.ListDataEvent
import javax.swing.event.ListDataListener

class JComboBoxConverter<T> : RdConverter<JComboBox<T>> {
  override fun convert(
    component: JComboBox<T>,
    trackOptions: TrackOptions,
    lifetime: Lifetime
  ): BeControl {
    // The variant is chosen from isEditable once, when convert runs.
    val comboBox: BeControlWithValidationOnProperty = if (component.isEditable) {
      getEditable(component, lifetime, trackOptions)
    } else {
      getNonEditable(component, lifetime, trackOptions)
    }
    comboBox.enabled.set(component.isEnabled)
    ComponentPropertiesTrackerUtil.trackComponentDefaultProperties(component, trackOptions, comboBox, lifetime)
    // A value equal to one decoded string sets an error and another sets a warning. Null sets
    // passed, and any other non-null value leaves the current result as it is.
    ComponentPropertiesTrackerUtil.trackComponentNamedProperty(
      component,
      decodeString(-1335307259, -1335323233, 77211962396830L.toInt()),
      trackOptions,
      lifetime
    ) { newValue ->
      if (newValue == decodeString(-721940925, 721940373, 99841531677404L.toInt())) {
        comboBox.validationResult.set(
          ValidationResult(ValidationStates.validationError))
      } else if (newValue == decodeString(-721940916, 721925683, 99841531677404L.toInt())) {
        comboBox.validationResult.set(
          ValidationResult(ValidationStates.validationWarning))
      } else if (newValue == null) {
        comboBox.validationResult.set(
          ValidationResult(ValidationStates.validationPassed))
      }
    }
    // The border is added only when the client property equals Boolean true; null or any other
    // value returns the control unwrapped.
    val showBorder = component.getClientProperty(
      decodeString(-1335307262, -1335311572, 77211962396830L.toInt())) == true
    if (showBorder) {
      return comboBox.withBorder(BeEmptyBorder())
    }
    return comboBox
  }

  private fun getEditable(
    component: JComboBox<T>,
    lifetime: Lifetime,
    trackOptions: TrackOptions
  ): BeEditorComboBox {
    // Items and the editor component are converted first so the BeEditorComboBox can be filled
    // before its selection is advised.
    val items = convertEditableItems(component, trackOptions, lifetime)
    val control = component.editor.editorComponent.toBeModel(trackOptions, lifetime)
    return BeEditorComboBox(control).also {
      it.values.addAll(items)
      it.validationStyle.set(ValidationStyle.Border)
      // Unlike the non-editable path, this callback does not check modelChangeTrack; the hooks run
      // on every selected index change.
      it.selectedIndex.change.advise(lifetime) { newSelectedIndex ->
        trackOptions.beforeModelChange?.invoke()
        component.selectedIndex = newSelectedIndex
        trackOptions.afterModelChange?.invoke()
      }
    }
  }

  private fun getNonEditable(
    component: JComboBox<T>,
    lifetime: Lifetime,
    trackOptions: TrackOptions
  ): BeComboBox {
    val items = convertNonEditableItems(component, trackOptions, lifetime)
    // getOrNull yields null for a selectedIndex of -1 or out of range, so with three items and no
    // selection, item 0 is used. For an empty model a renderer component for a null value at index
    // 0 is used instead.
    val selectedItemModel = items.getOrNull(component.selectedIndex)
      ?: items.firstOrNull()
      ?: component.renderer.getListCellRendererComponent(JList(), null, 0, false, false)
        .toBeModel(trackOptions, lifetime)
    // lateinit lets the selection callback refer to the control that combobox returns.
    lateinit var comboBox: BeComboBox
    comboBox = combobox(
      lifetime,
      items,
      selectedItemModel,
      "",
      { value ->
        if (!trackOptions.modelChangeTrack) return@combobox
        trackOptions.beforeModelChange?.invoke()
        // Falls back to this combo box when the provider gives no combo box
        ((trackOptions.modelChangeComponentProvider?.invoke() as? JComboBox<*>)
          ?: component).selectedIndex =
          comboBox.values.indexOf(value)
        trackOptions.afterModelChange?.invoke()
      },
      { item ->
        item
      }
    )
    // The listener is only registered when componentChangeTrack is set, and it is removed through
    // the same lifetime bracket.
    if (trackOptions.componentChangeTrack) {
      val listener = NonEditableDataListener(comboBox, this, component, trackOptions, lifetime)
      lifetime.bracketIfAlive(
        { component.model.addListDataListener(listener) },
        { component.model.removeListDataListener(listener) })
    }
    return comboBox
  }

  /**
   * Calls the converter for each index 0 until size with the element at that index; an empty model
   * gives an empty list.
   */
  private fun <R> convertItems(
    component: JComboBox<T>,
    itemConverter: (T, Int) -> R
  ) = (0 until component.model.size).map { i ->
    itemConverter(component.model.getElementAt(i), i)
  }

  private fun convertEditableItems(
    component: JComboBox<T>,
    trackOptions: TrackOptions,
    lifetime: Lifetime
  ) = convertItems(component) { item, i ->
    component.renderer.getListCellRendererComponent(
      JList(),
      item,
      i,
      false,
      false
    ).toBeModel(
      TrackOptions(
        trackOptions.session,
        false
      ),
      lifetime
    )
  }

  /**
   * Internal so that NonEditableDataListener can rebuild all values on contentsChanged. Each item
   * is rendered into a fresh JList as unselected and unfocused, and gets a new TrackOptions made
   * from the caller's session and false rather than the caller's options.
   */
  internal fun convertNonEditableItems(
    component: JComboBox<T>,
    trackOptions: TrackOptions,
    lifetime: Lifetime
  ) = convertItems(component) { item, i ->
    component.renderer.getListCellRendererComponent(
      JList(),
      item,
      i,
      false,
      false
    ).toBeModel(
      TrackOptions(
        trackOptions.session,
        false
      ),
      lifetime
    )
  }

  companion object {
    /**
     * Seven keys, cycled by character position: the character at position 8 uses the key at index
     * 1.
     */
    private val CHUNK_KEYS = intArrayOf(73, 42, 22, 30, 64, 72, 5)

    /**
     * 256 entries, indexed by the low byte of an encoded entry's first character.
     */
    private val SHIFT_TABLE = intArrayOf(
      204, 191, 170, 12, 83, 84, 168, 137, 152, 126, 162, 26, 82, 155, 118, 145,
      102, 107, 40, 156, 117, 89, 219, 23, 24, 63, 7, 9, 207, 177, 183, 18,
      228, 65, 129, 104, 92, 133, 10, 172, 173, 163, 164, 17, 124, 202, 103, 180,
      15, 110, 141, 93, 49, 224, 0, 225, 171, 149, 143, 161, 60, 37, 252, 45,
      13, 57, 179, 203, 4, 16, 35, 160, 5, 187, 250, 38, 195, 198, 87, 3,
      72, 41, 106, 122, 213, 181, 101, 223, 212, 178, 243, 210, 123, 59, 200, 44,
      100, 56, 238, 112, 249, 98, 245, 22, 247, 2, 27, 233, 91, 19, 174, 188,
      136, 235, 196, 114, 39, 239, 111, 34, 205, 53, 121, 58, 248, 50, 30, 189,
      48, 242, 8, 113, 76, 67, 105, 99, 142, 68, 1, 221, 119, 46, 154, 64,
      151, 167, 175, 109, 236, 209, 54, 139, 47, 192, 220, 32, 66, 108, 79, 190,
      199, 94, 234, 229, 33, 253, 31, 169, 20, 166, 208, 217, 232, 144, 115, 182,
      78, 255, 128, 158, 237, 216, 42, 251, 244, 11, 55, 6, 214, 134, 74, 25,
      150, 116, 135, 29, 159, 14, 241, 21, 120, 254, 157, 51, 71, 206, 132, 85,
      147, 97, 73, 184, 227, 52, 148, 215, 81, 88, 153, 77, 140, 226, 176, 185,
      62, 90, 75, 230, 70, 127, 222, 130, 194, 138, 218, 36, 28, 193, 186, 95,
      86, 69, 146, 231, 240, 131, 197, 211, 61, 125, 165, 80, 96, 43, 201, 246
    )

    /**
     * Declared before decodedStrings so the encoded table is filled first when the companion
     * initializes.
     */
    private val encodedStrings: Array<String?> = unpackStringTable()

    /**
     * Per-index cache of decoded strings, sized to the 11 table entries.
     */
    private val decodedStrings: Array<String?> = arrayOfNulls(11)

    private fun unpackStringTable(): Array<String?> {
      val strings = arrayOfNulls<String>(11)
      val count = unpackChunks("", 9, 115, strings, 0)
      // The second run starts at the count returned by the first, so its entries follow on in the
      // same array.
      unpackChunks("", 2, 75, strings, count)
      return strings
    }

    // Each chunk after the first is preceded by a char holding its length
    private fun unpackChunks(data: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
      var count = start
      var length = firstLength
      var offset = 0
      while (true) {
        val chars = data.substring(offset, offset + length).toCharArray()
        var j = 0
        do {
          // Each character is XORed with the chunk key XORed with the cycling CHUNK_KEYS value;
          // the do-while assumes the chunk has at least one character.
          chars[j] = (chars[j].code xor (key xor CHUNK_KEYS[j % 7])).toChar()
          j++
        } while (j < chars.size)
        target[count++] = String(chars).intern()
        offset += length
        // Returns the next free slot in target, so the caller can continue filling from there.
        if (offset >= data.length) return count
        length = data[offset].code
        offset++
      }
    }

    // Decodes an entry of the string table once and caches it
    private fun decodeString(id: Int, seed: Int, key: Int): String {
      // Only the low 16 bits of the combined value select the table entry.
      val index = (id xor key xor 0xffff8498.toInt()) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        val shift = SHIFT_TABLE[chars[0].code and 0xff]
        val mixed = seed xor key
        // Subtracting the shift can go negative, so 256 is added to wrap into 0..255: a low byte
        // of 10 with a shift of 20 gives 246.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) oddKey += 256
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            // The key is rotated right by 3 within 8 bits and then XORed with the decoded
            // character, so each character depends on those decoded before it at the same parity.
            // For example, a key of 1 becomes 32 before the XOR.
            evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[j].code) and 0xff
          } else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[j].code) and 0xff
          }
        }
        // Later calls with the same index return the cached string without using seed or key
        // again.
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }
  }
}

/**
 * Mirrors the Swing model's interval events into the non-editable control's values so that indices
 * stay aligned.
 */
private class NonEditableDataListener<T>(
  private val beComboBox: BeComboBox,
  private val converter: JComboBoxConverter<T>,
  private val component: JComboBox<T>,
  private val trackOptions: TrackOptions,
  private val lifetime: Lifetime
) : ListDataListener {
  override fun intervalAdded(event: ListDataEvent) {
    // index0..index1 is inclusive, so an added interval 2..3 inserts two rendered items at 2 and
    // 3. These items use the listener's trackOptions directly.
    for (index in event.index0..event.index1) beComboBox.values.add(
      index,
      component.renderer.getListCellRendererComponent(
        JList(),
        component.getItemAt(index),
        index,
        false,
        false
      ).toBeModel(trackOptions, lifetime)
    )
  }

  override fun intervalRemoved(event: ListDataEvent) {
    // Removing repeatedly at index0 works because each removal shifts later items down: for 1..3,
    // three removals at index 1.
    repeat(event.index1 - event.index0 + 1) { beComboBox.values.removeAt(event.index0) }
  }

  override fun contentsChanged(event: ListDataEvent) {
    // A general change rebuilds every value from the current model rather than patching the
    // changed range.
    with(beComboBox.values) {
      clear()
      addAll(converter.convertNonEditableItems(component, trackOptions, lifetime))
    }
  }
}
