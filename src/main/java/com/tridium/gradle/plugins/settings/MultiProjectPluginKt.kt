/*
 * Decides whether a directory is a Gradle project by probing build file names in a fixed order.
 */
@file:JvmName("MultiProjectPluginKt")

package com.tridium.gradle.plugins.settings

import org.gradle.api.InvalidUserDataException
import java.io.File

fun File.hasChild(child: String): Boolean {
    return File(this, child).exists()
}

fun File.isGradleDirectory(): Boolean {
    return isDirectory && findBuildFile() != null
}

fun File.findBuildFile(): String? {
    // First match wins: for directory api holding api.gradle and build.gradle.kts, api.gradle is
    // returned.
    listOf("$name.gradle.kts", "$name.gradle", "build.gradle.kts", "build.gradle").forEach {
        if (hasChild(it)) {
            return it
        }
    }
    return null
}

fun File.getBuildFile(): String {
    return findBuildFile()
        ?: throw InvalidUserDataException("Could not find Gradle build file in $absolutePath")
}
