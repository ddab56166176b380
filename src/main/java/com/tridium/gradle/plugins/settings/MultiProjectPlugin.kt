package com.tridium.gradle.plugins.settings

import org.gradle.api.Plugin
import org.gradle.api.initialization.Settings
import org.gradle.kotlin.dsl.create

/**
 * Multi-project convention plugin that provides methods to discover and include projects.
 */
class MultiProjectPlugin : Plugin<Settings> {

    override fun apply(settings: Settings) {
        // The extension is registered as "projects", the name build scripts use to reach the
        // discovery methods.
        val multiProject = settings.extensions.create<MultiProjectExtension>("projects")
        multiProject.applyConvention()
    }

}
