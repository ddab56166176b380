// Stand-in for Gradle's Kotlin DSL script engine, which no registry here serves: it evaluates no
// `.gradle.kts` script and only prints which one it left alone.
package org.gradle.kotlin.dsl.provider

import org.gradle.api.initialization.dsl.ScriptHandler
import org.gradle.api.internal.initialization.ClassLoaderScope
import org.gradle.configuration.ScriptPlugin
import org.gradle.configuration.ScriptPluginFactory
import org.gradle.groovy.scripts.ScriptSource

class KotlinScriptPluginFactory : ScriptPluginFactory {

    override fun create(
        scriptSource: ScriptSource,
        scriptHandler: ScriptHandler,
        targetScope: ClassLoaderScope,
        baseScope: ClassLoaderScope,
        topLevelScript: Boolean
    ): ScriptPlugin = object : ScriptPlugin {
        override fun getSource() = scriptSource
        override fun apply(target: Any) = println("Kotlin DSL script not evaluated: ${scriptSource.displayName}")
    }
}
