// Stand-in for androidx.annotation:annotation-experimental, not that library: OptIn (Kotlin, so that callers pass the marker without naming the argument).
package androidx.annotation

import kotlin.reflect.KClass

/** Marks code as using APIs that carry the given marker annotations. */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR, AnnotationTarget.PROPERTY)
annotation class OptIn(vararg val markerClass: KClass<out Annotation>)
