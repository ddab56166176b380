package com.tridium.gradle.plugins.settings

import java.io.File

/**
 * A project found by [MultiProjectExtension.findProjects]: the name it is included under, its
 * Gradle path, its directory and the name of its build file.
 */
class DiscoveredProject(
    val projectName: String,
    val projectPath: String,
    val projectDir: File,
    val buildFileName: String
)
