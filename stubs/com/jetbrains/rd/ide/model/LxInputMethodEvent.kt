// Stand-in for the protocol's generated Lux model: an input-method event: composed text, of which a count of
// characters is committed; the client may ask to replace the character before the caret (a dead key's composition).
package com.jetbrains.rd.ide.model

data class LxInputMethodEvent(
  val text: String,
  val committedCharacterCount: Int,
  val selectPreviousCharacter: Boolean,
) : LxEvent()
