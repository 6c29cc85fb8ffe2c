// Stand-in for the host IDE's remote behaviours of actions: where an action runs in remote development.
package com.intellij.openapi.actionSystem.remoting

enum class ActionRemoteBehavior { FrontendOnly }
