// Stand-in for the host IDE's completion item: the string it inserts.
package com.intellij.codeInsight.lookup

open class LookupElement(val lookupString: String)
