// Stand-in for the host IDE's caret model: the caret's offset in the document.
package com.intellij.openapi.editor

class CaretModel {
  var offset: Int = 0
}
