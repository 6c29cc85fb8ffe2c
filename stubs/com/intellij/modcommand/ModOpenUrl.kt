// Stand-in for the host IDE's mod-command that opens a URL in the browser.
package com.intellij.modcommand

class ModOpenUrl : ModCommand
