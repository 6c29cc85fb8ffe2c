// Stand-in for the host IDE's mod-command that changes the IDE's settings.
package com.intellij.modcommand

class ModUpdateSystemOptions : ModCommand
