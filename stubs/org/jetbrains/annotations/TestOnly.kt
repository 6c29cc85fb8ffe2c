// Stand-in for the annotation marking members meant for tests only.
package org.jetbrains.annotations

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.PROPERTY_GETTER)
annotation class TestOnly
