// Stand-in for the protocol's generated UI models: a button the client renders, signalling its clicks.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.Signal

class BeButton(val text: String) : BeControl() {
  val click = Signal<Unit>()
}
