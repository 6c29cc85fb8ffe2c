// Stand-in for the host IDE's mod-command that updates the references to a changed element.
package com.intellij.modcommand

class ModUpdateReferences : ModCommand
