package com.jetbrains.rdserver.actions

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ide.model.ActionComponentRequest
import com.jetbrains.rd.util.lifetime.Lifetime

class ActionComponentRequestHandler(private val host: BackendAsyncActionHost) {

    // Builds the component for a request by delegating to the host.
    suspend operator fun invoke(lifetime: Lifetime, request: ActionComponentRequest) : BeControl {
        return host.getComponent(lifetime, request)
    }

}
