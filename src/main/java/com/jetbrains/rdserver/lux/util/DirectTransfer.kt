package com.jetbrains.rdserver.lux.util

import java.awt.Component
import javax.swing.JComponent

/** Marks the root of a component that is transferred to the client directly (as a Lux window), not converted. */
internal const val DIRECT_TRANSFER_ROOT_KEY = "DirectTransferRoot"

/** Whether the component or one of its ancestors is transferred to the client directly. */
val Component.isUnderDirectTransfer: Boolean
  get() = generateSequence(this) { it.parent }.any { (it as? JComponent)?.getClientProperty(DIRECT_TRANSFER_ROOT_KEY) == true }
