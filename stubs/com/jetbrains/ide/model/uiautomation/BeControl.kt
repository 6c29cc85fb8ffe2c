// Stand-in for the protocol's model of a UI control shown on the client, with the data id it is known by.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.OptProperty

abstract class BeControl {
  val dataId = OptProperty<Int>()
}
