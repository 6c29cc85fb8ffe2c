package com.jetbrains.rdserver.ui.converters

/** Where a converted component is shown to the client; borders and size constraints are converted according to it. */
enum class BeConversionContext {
  DEFAULT,
  LUX,
  POPUP,
  SCROLL_PANE,
  TREE_GRID,
}
