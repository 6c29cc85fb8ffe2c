// Stand-in for the host IDE's telemetry scopes: a named source of tracing spans.
package com.intellij.platform.diagnostic.telemetry

class Scope(val name: String)
