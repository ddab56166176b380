/*
 * Provides a shared helper and a command-line runner for the settings plugins outside a real
 * build. settingsWithPlugins borrows the Gradle instance and services of a throwaway
 * ProjectBuilder project, uses them to build a Settings object for the directory, and applies both
 * plugin ids to it. main parses a directory and options, loads local settings, runs flat or nested
 * project discovery, and prints the project registry. The test class reuses settingsWithPlugins
 * for its fixtures.
 */
package com.tridium.gradle.plugins.settings

import org.gradle.api.internal.SettingsInternal
import org.gradle.api.internal.initialization.ScriptHandlerFactory
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.api.internal.properties.GradleProperties
import org.gradle.groovy.scripts.TextResourceScriptSource
import org.gradle.initialization.SettingsFactory
import org.gradle.internal.instantiation.InstantiatorFactory
import org.gradle.internal.resource.StringTextResource
import org.gradle.testfixtures.ProjectBuilder
import java.io.File
import kotlin.system.exitProcess

/**
 * Does Gradle's part for a build rooted at [dir]: a real Gradle Settings with both plugins applied by
 * id, as a settings script's `plugins {}` block leaves it.
 */
fun settingsWithPlugins(dir: File): SettingsInternal {
    // A ProjectBuilder project is built only for its Gradle object; the user home is pinned to the
    // real ~/.gradle.
    val gradle = (ProjectBuilder.builder().withProjectDir(dir)
        .withGradleUserHomeDir(File(System.getProperty("user.home"), ".gradle")).build() as ProjectInternal).gradle
    val services = gradle.services
    // A lenient decorating instantiator is passed so the settings object and its extensions can be
    // created the way Gradle decorates them.
    val settings = SettingsFactory(
        services.get(InstantiatorFactory::class.java).decorateLenient(services),
        services,
        services.get(ScriptHandlerFactory::class.java)
    ).createSettings(
        gradle, dir, TextResourceScriptSource(StringTextResource("settings", "")),
        services.get(GradleProperties::class.java),
        gradle.startParameter, gradle.classLoaderScope
    ).settings
    settings.pluginManager.apply("com.tridium.settings.local-settings-convention")
    settings.pluginManager.apply("com.tridium.settings.multi-project")
    return settings
}

/** Loads local settings and discovers projects as a settings script would, then prints the projects. */
fun main(args: Array<String>) {
    val dir = File(args[0]).absoluteFile
    val options = args.drop(1)
    // The root is the first option other than "nested". For example, args ["/repo", "nested",
    // "libs"] give root "libs" with a nested search, and ["/repo"] gives null.
    val root = options.firstOrNull { it != "nested" }
    val settings = settingsWithPlugins(dir)
    // loadLocalSettings is a member extension of LocalSettingsExtension, so it can be called only
    // with that extension as the receiver.
    with(settings.extensions.getByType(LocalSettingsExtension::class.java)) { settings.loadLocalSettings() }
    with(settings.extensions.getByType(MultiProjectExtension::class.java)) {
        if ("nested" in options) settings.findNestedProjects(root) else settings.findProjects(root)
    }
    // Sorting by path makes the output order stable. Each line holds the path, the absolute folder
    // and the build file name.
    settings.projectRegistry.allProjects.sortedBy { it.path }.forEach {
        println("${it.path} ${it.projectDir} ${it.buildFileName}")
    }
    exitProcess(0)
}
