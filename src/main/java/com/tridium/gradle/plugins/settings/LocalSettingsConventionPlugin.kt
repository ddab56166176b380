/*
 * Registers a localSettings extension on Settings and sets its defaults when the plugin is
 * applied.
 */
package com.tridium.gradle.plugins.settings

import org.gradle.api.Plugin
import org.gradle.api.initialization.Settings
import org.gradle.kotlin.dsl.create

class LocalSettingsConventionPlugin : Plugin<Settings> {

    override fun apply(settings: Settings) {
        val localSettings = settings.extensions.create<LocalSettingsExtension>("localSettings")
        // with brings the extension into scope to call its member extension.
        with(localSettings) { settings.applyConvention() }
    }
}
