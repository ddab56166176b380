package com.tridium.gradle.plugins.settings

import org.gradle.api.file.DirectoryProperty
import org.gradle.api.initialization.Settings
import org.gradle.api.model.ObjectFactory
import org.gradle.api.provider.ListProperty
import org.gradle.kotlin.dsl.apply
import javax.inject.Inject

/**
 * This extension adds support for loading a local settings file. If a local settings file is
 * needed, one can create a sub-directory named `local` in the root project. In that `local` folder,
 * the default name `my-settings.gradle.kts` (or `my-settings.gradle`) is used to specify local
 * settings that deviate from the standards specified for a project.
 */
@Suppress("LeakingThis")
abstract class LocalSettingsExtension @Inject constructor(private val objectFactory: ObjectFactory) {

    abstract val localSettingsDirectory: DirectoryProperty
    abstract val localSettingsFileNames: ListProperty<String>

    fun Settings.applyConvention() {
        // Wraps the settings directory in a DirectoryProperty so dir("local") yields a lazy
        // provider for the convention.
        val settingsDir = objectFactory.directoryProperty().also {
            it.set(settingsDir)
        }
        localSettingsDirectory.convention(settingsDir.dir("local"))
        // Once read, the directory is fixed, so later changes cannot shift which local files are
        // loaded.
        localSettingsDirectory.finalizeValueOnRead()
        // Uses set rather than convention, so a value assigned before applyConvention is replaced
        // by these defaults.
        localSettingsFileNames.set(listOf("my-settings.gradle.kts", "my-settings.gradle"))
        localSettingsFileNames.finalizeValueOnRead()
    }

    fun Settings.loadLocalSettings() {
        // Every listed file that exists is applied, in list order, so both the Kotlin and Groovy
        // variants run if both are present.
        for (settingsFileName in localSettingsFileNames.get()) {
            val settingsFile = localSettingsDirectory.file(settingsFileName).get().asFile
            if (settingsFile.exists()) {
                apply(from = settingsFile)
            }
        }
    }
}
