package com.jetbrains.rdserver.ui.converters

import com.intellij.openapi.client.ClientAppSession
import java.awt.Component

/**
 * How a component is converted for the client of [session]: whether later changes of the component reach the model
 * ([componentChangeTrack]), whether the client's changes of the model reach the component ([modelChangeTrack]:
 * between [beforeModelChange] and [afterModelChange], and to the component [modelChangeComponentProvider] gives when
 * it gives one), and the context the control is shown in.
 */
data class TrackOptions(
  val session: ClientAppSession,
  val componentChangeTrack: Boolean = true,
  val modelChangeTrack: Boolean = true,
  val conversionContext: BeConversionContext = BeConversionContext.DEFAULT,
  val beforeModelChange: (() -> Unit)? = null,
  val afterModelChange: (() -> Unit)? = null,
  val modelChangeComponentProvider: (() -> Component?)? = null,
)
