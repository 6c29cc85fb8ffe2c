// Stand-in for the protocol's generated Lux model: a part of a panel that the client shows with its own means, at the
// given bounds.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.reactive.OptProperty

abstract class LxLocalComponent {
  val bounds = OptProperty<LxRectangle>()
}
