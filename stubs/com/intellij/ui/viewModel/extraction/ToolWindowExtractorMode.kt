// Stand-in for the host IDE's ways of bringing a tool window to a remote client.
package com.intellij.ui.viewModel.extraction

enum class ToolWindowExtractorMode {
  MIRROR, FALLBACK, DISABLE, PER_CLIENT, PROJECTOR_INSTANCING, PROJECTOR_STEALING, UNSUPPORTED;

  fun isUnsupported(): Boolean = this == UNSUPPORTED
}
