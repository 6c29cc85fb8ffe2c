// Stand-in for the host IDE's mod-command that starts renaming in place.
package com.intellij.modcommand

class ModStartRename : ModCommand
