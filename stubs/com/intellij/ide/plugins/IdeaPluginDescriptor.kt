// Stand-in for the host IDE's plug-in descriptors (only the type).
package com.intellij.ide.plugins

interface IdeaPluginDescriptor
