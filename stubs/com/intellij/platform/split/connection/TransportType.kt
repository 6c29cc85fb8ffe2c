// Stand-in for the host's connection layer: the kinds of transport a client can connect over.
package com.intellij.platform.split.connection

enum class TransportType { TCP }
