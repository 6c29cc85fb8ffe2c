// Stand-in for the host IDE's interface of actions that the client merges with its own under an id.
package com.intellij.openapi.actionSystem.remoting

interface ActionWithMergeId {
  val mergeId: String
}
