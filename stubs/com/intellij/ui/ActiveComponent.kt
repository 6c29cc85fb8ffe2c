// Stand-in for the host IDE's active (clickable) title-bar components.
package com.intellij.ui

interface ActiveComponent
