package com.tridium.gradle.plugins.settings

import org.gradle.api.initialization.Settings
import org.gradle.api.provider.ListProperty
import java.io.File
import javax.inject.Inject

/**
 * This extension adds support for automatic multi-project discovery. The entire project
 * tree is recursively scanned and directories with an associated build file will be included.
 */
@Suppress("LeakingThis")
abstract class MultiProjectExtension @Inject constructor() {

    abstract val excludedDirectories: ListProperty<String>

    fun applyConvention() {
        excludedDirectories.convention(listOf(".hg", ".git", "build", "buildSrc", "src", "srcTest", "node_modules"))
    }

    /**
     * Utility method to discover projects and include them in the Gradle settings.
     *
     * @param root optional root directory to search for projects.
     * Only specify this if it differs from the Gradle root directory
     * @param nested set to true if nested project structure is desired
     */
    fun Settings.findProjects(root: String? = null, nested: Boolean = false) {
        // A relative root resolves against rootDir, so "modules" becomes rootDir/modules.
        val rootFile = if (root != null) File(rootDir, root) else rootDir
        // The Gradle root is skipped only when no root is given, since rootDir is already the root
        // project.
        rootFile.findProjects(rootDir, skipRoot = root == null, nested).forEach {
            include(it.projectName)
            // Directory and build file names are set explicitly because discovered directories
            // need not match the default layout.
            project(it.projectPath).apply {
                buildFileName = it.buildFileName
                projectDir = it.projectDir
            }
        }
    }

    /**
     * Utility method to discover projects in nested folders and include them in the Gradle settings.
     *
     * @param root optional root directory to search for projects.
     * Only specify this if it differs from the Gradle root directory
     */
    fun Settings.findNestedProjects(root: String? = null) {
        // Nested names keep the directory path, so projects with equal folder names in different
        // branches stay distinct.
        findProjects(root, true)
    }

    /**
     * This utility method is used to discover Gradle projects under this directory.
     *
     * @param searchRoot base directory for the discovery process.
     * Relative paths are based on this directory
     * @param skipRoot set to true if this directory itself should not be included as a project.
     * Set to `false` if it should be included
     * @param nested set to true if nested project structure is desired
     */
    fun File.findProjects(
        searchRoot: File = this,
        skipRoot: Boolean = false,
        nested: Boolean = false
    ): Sequence<DiscoveredProject> {
        fun File.getRelativePath(): String {
            // Maps separators to colons, so "a/b" under searchRoot gives project name "a:b" and
            // path ":a:b".
            return relativeTo(searchRoot).path.replace(File.separator, ":")
        }

        // The sequence is lazy, so the tree is walked only when the caller iterates it.
        return walkTopDown()
            .onEnter { !excludedDirectories.get().contains(it.name) }
            .filter { (!skipRoot || it != this) && it.isGradleDirectory() }
            .map {
                val projectName = if (nested) {
                    it.getRelativePath()
                } else {
                    // Flat mode uses only the folder name, so two directories with the same name
                    // map to one project.
                    it.name
                }
                val path = ":${projectName}"
                DiscoveredProject(projectName, path, it, it.getBuildFile())
            }
    }
}
