// Stand-in for the host IDE's mod-command that does nothing.
package com.intellij.modcommand

class ModNothing : ModCommand
