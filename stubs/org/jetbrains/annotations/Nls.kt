// Stand-in for the annotation marking a user-visible (localized) string.
package org.jetbrains.annotations

@Target(AnnotationTarget.TYPE)
annotation class Nls(val capitalization: Capitalization = Capitalization.NotSpecified) {
  enum class Capitalization { NotSpecified, Title }
}
