package com.jetbrains.rdserver.ui.intentions

import com.intellij.openapi.diagnostic.logger
import java.util.concurrent.atomic.AtomicInteger

internal val LOG = logger<AltEnterMenu>()

/** Ids of the items of every Alt+Enter menu, unique for the run of the backend. */
internal val idCounter = AtomicInteger()
