// Stand-in for the host IDE's interface of actions that say where they run in remote development.
package com.intellij.openapi.actionSystem.remoting

interface ActionRemoteBehaviorSpecification {
  val behavior: ActionRemoteBehavior?
}
