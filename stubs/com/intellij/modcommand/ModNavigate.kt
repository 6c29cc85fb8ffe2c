// Stand-in for the host IDE's mod-command that moves the caret to a place.
package com.intellij.modcommand

class ModNavigate : ModCommand
