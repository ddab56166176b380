// Stand-in for the two functions of Gradle's Kotlin DSL jar that the plugins call; that jar ships
// only inside a Gradle distribution. Both are inline, so the plugin jar holds no call to this file.
package org.gradle.kotlin.dsl

import org.gradle.api.plugins.ExtensionContainer
import org.gradle.api.plugins.PluginAware

inline fun <reified T : Any> ExtensionContainer.create(name: String): T = create(name, T::class.java)

@Suppress("NOTHING_TO_INLINE")
inline fun PluginAware.apply(from: Any) = apply(mapOf("from" to from))
