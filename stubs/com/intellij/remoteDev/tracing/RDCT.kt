// Stand-in for the host IDE's tracing scope of remote development.
package com.intellij.remoteDev.tracing

import com.intellij.platform.diagnostic.telemetry.Scope

@JvmField
val RDCT = Scope("RDCT")
