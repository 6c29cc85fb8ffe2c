// Stand-in for the host IDE's mod-command that highlights ranges of an editor.
package com.intellij.modcommand

class ModHighlight : ModCommand
