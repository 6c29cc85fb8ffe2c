// Stand-in for the protocol's generated UI models: a control the client renders.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property

abstract class BeControl {
  val enabled: IProperty<Boolean> = Property(true)
  val dataId = OptProperty<Int>()
}
