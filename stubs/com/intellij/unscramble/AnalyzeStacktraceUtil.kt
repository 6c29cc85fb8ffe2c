// Stand-in for the host IDE's stack trace analysis: the extension point of the filters that link stack traces.
package com.intellij.unscramble

import com.intellij.execution.filters.Filter
import com.intellij.openapi.extensions.ProjectExtensionPointName

object AnalyzeStacktraceUtil {
  val EP_NAME = ProjectExtensionPointName<Filter>("com.intellij.analyzeStacktraceFilter")
}
