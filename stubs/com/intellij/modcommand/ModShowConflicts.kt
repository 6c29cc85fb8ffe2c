// Stand-in for the host IDE's mod-command that shows the conflicts of a change in a dialog.
package com.intellij.modcommand

class ModShowConflicts : ModCommand
