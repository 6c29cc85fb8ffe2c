// Stand-in for the host IDE's background updater of a chooser's items.
package com.intellij.openapi.ui

interface GenericListComponentUpdater<T>
