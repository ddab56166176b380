/*
 * Tests the two settings plugins against a real Settings object built in a fresh temporary folder
 * for each test. Each test writes files with files(), builds settings through settingsWithPlugins,
 * runs an extension method and checks extra properties or registered projects. projects() turns
 * the registry into a map from Gradle path to "folder relative to dir, then build file name".
 * Because the root's relative folder is empty, the root appears as " build.gradle".
 */
package com.tridium.gradle.plugins.settings

import org.gradle.api.InvalidUserDataException
import org.gradle.api.internal.SettingsInternal
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class SettingsPluginsTest {

    /**
     * JUnit injects a new empty directory before each test, so tests share no files.
     */
    @TempDir
    lateinit var dir: File

    /**
     * Every path gets the same text, and missing parent folders are created first.
     */
    private fun files(vararg paths: String, text: String = "") = paths.forEach {
        File(dir, it).apply { parentFile.mkdirs() }.writeText(text)
    }

    private fun SettingsInternal.localSettings() = extensions.getByType(LocalSettingsExtension::class.java)

    /** Runs [discover] as a settings script would and returns each project's path, folder and build file. */
    private fun projects(discover: MultiProjectExtension.(SettingsInternal) -> Unit): Map<String, String> {
        val settings = settingsWithPlugins(dir)
        settings.extensions.getByType(MultiProjectExtension::class.java).discover(settings)
        // Projects are keyed by Gradle path.
        return settings.projectRegistry.allProjects.associate {
            it.path to "${it.projectDir.relativeTo(dir).path} ${it.buildFileName}"
        }
    }

    @Test
    fun `local settings convention points at the local folder and loads its settings`() {
        // Only the Groovy name exists, so this file is the one the convention's list finds.
        files("local/my-settings.gradle", text = "ext.order = 'local'")
        val settings = settingsWithPlugins(dir)
        with(settings.localSettings()) {
            assertEquals(File(dir, "local"), localSettingsDirectory.get().asFile)
            assertEquals(listOf("my-settings.gradle.kts", "my-settings.gradle"), localSettingsFileNames.get())
            settings.loadLocalSettings()
        }
        // The extra property set by the script shows that it was applied to the settings.
        assertEquals("local", settings.extensions.extraProperties.get("order"))
    }

    @Test
    fun `loadLocalSettings applies the listed files that exist, in order, from the directory set`() {
        // No local folder exists yet, so loading applies nothing and leaves no order property.
        val bare = settingsWithPlugins(dir)
        with(bare.localSettings()) { bare.loadLocalSettings() }
        assertFalse(bare.extensions.extraProperties.has("order"))

        files("mine/a.gradle", text = "ext.order = 'a'")
        files("mine/b.gradle", text = "ext.order += 'b'; include 'fromLocal'")
        val settings = settingsWithPlugins(dir)
        with(settings.localSettings()) {
            localSettingsDirectory.set(File(dir, "mine"))
            // missing.gradle is skipped. Applying a and then b gives "a" + "b" = "ab", which shows
            // the list order is kept.
            localSettingsFileNames.set(listOf("a.gradle", "missing.gradle", "b.gradle"))
            settings.loadLocalSettings()
        }
        assertEquals("ab", settings.extensions.extraProperties.get("order"))
        assertEquals(":fromLocal", settings.project(":fromLocal").path)
    }

    @Test
    fun `findProjects includes build folders by name, skips excluded folders and picks the build file by precedence`() {
        // The expected results show the precedence: <folder>.gradle.kts, then <folder>.gradle,
        // then build.gradle.kts, then build.gradle. So a resolves to a.gradle.kts, b to b.gradle
        // and c to build.gradle.kts.
        files("build.gradle", "a/a.gradle.kts", "a/a.gradle", "a/build.gradle.kts", "a/build.gradle")
        files("b/b.gradle", "b/build.gradle.kts", "b/build.gradle", "c/build.gradle.kts", "c/build.gradle")
        // By default node_modules and build are skipped, and docs has no build file.
        files("node_modules/x/build.gradle", "build/y/build.gradle", "docs/readme.txt")
        val found = mapOf(":" to " build.gradle", ":b" to "b b.gradle", ":c" to "c build.gradle.kts")
        assertEquals(found + (":a" to "a a.gradle.kts"), projects { it.findProjects() })
        // Setting the list replaces the defaults: a is dropped, while node_modules/x and build/y
        // become :x and :y.
        assertEquals(
            found + mapOf(":x" to "node_modules/x build.gradle", ":y" to "build/y build.gradle"),
            projects { excludedDirectories.set(listOf("a")); it.findProjects() }
        )
    }

    @Test
    fun `findProjects with a root searches from that folder and includes it`() {
        // app lies outside libs and is not found, but the root ":" is still included. libs/core is
        // named by its folder alone, as ":core".
        files("build.gradle", "app/build.gradle", "libs/build.gradle", "libs/core/build.gradle")
        assertEquals(
            mapOf(":" to " build.gradle", ":libs" to "libs build.gradle", ":core" to "libs/core build.gradle"),
            projects { it.findProjects("libs") }
        )
    }

    @Test
    fun `findNestedProjects keeps the path so folders of one name stay apart`() {
        // Both folders are named core. Naming by folder alone, as findProjects does, would give
        // both of them ":core".
        files("libs/core/build.gradle", "other/core/build.gradle")
        val found = projects { it.findNestedProjects() }
        assertEquals("libs/core build.gradle", found[":libs:core"])
        assertEquals("other/core build.gradle", found[":other:core"])
    }

    @Test
    fun `getBuildFile fails on a folder without a build file`() {
        // Nothing has been written to dir, so it holds no build file.
        assertThrows(InvalidUserDataException::class.java) { dir.getBuildFile() }
    }
}
