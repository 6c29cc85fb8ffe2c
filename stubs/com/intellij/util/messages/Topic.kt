// Stand-in for the host IDE's message bus topics (the listener type that a topic's handlers have).
package com.intellij.util.messages

class Topic<L : Any>
