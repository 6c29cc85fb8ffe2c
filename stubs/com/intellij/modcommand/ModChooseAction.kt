// Stand-in for the host IDE's mod-command that lets the user choose one of several actions.
package com.intellij.modcommand

class ModChooseAction : ModCommand
