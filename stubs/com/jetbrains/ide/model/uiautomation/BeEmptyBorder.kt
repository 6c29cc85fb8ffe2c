// Stand-in for the protocol's generated Be UI model: an empty (default) border.
package com.jetbrains.ide.model.uiautomation

class BeEmptyBorder : BeBorder()
