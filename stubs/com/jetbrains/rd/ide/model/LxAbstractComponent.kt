// Stand-in for the protocol's generated Lux model: a component the client shows: the backend draws it and sends the
// result as an image.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.reactive.OptProperty

abstract class LxAbstractComponent {
  val image = OptProperty<LxImage>()
}
