// Stand-in for the host IDE's caret model of an editor: the caret's offset in the document.
package com.intellij.openapi.editor

class CaretModel {
  var offset: Int = 0
    private set

  fun moveToOffset(offset: Int) {
    this.offset = offset
  }
}
