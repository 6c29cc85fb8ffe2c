// Stand-in for the protocol's model of how a dialog or popup ended.
package com.jetbrains.ide.model.uiautomation

enum class DialogResult { OK, CANCEL, CLOSE }
