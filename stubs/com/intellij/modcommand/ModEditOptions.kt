// Stand-in for the host IDE's mod-command that edits an inspection's options in a dialog.
package com.intellij.modcommand

class ModEditOptions : ModCommand
