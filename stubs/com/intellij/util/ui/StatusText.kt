// Stand-in for the host IDE's status text: the text an empty component shows.
package com.intellij.util.ui

open class StatusText
