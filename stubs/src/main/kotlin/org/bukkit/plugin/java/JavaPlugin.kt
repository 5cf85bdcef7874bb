// Stand-in for the Paper server API, so that the plug-in can run here.
package org.bukkit.plugin.java

import org.bukkit.Bukkit
import org.bukkit.Server
import org.bukkit.command.PluginCommand
import org.bukkit.configuration.file.FileConfiguration
import org.bukkit.plugin.Plugin
import org.yaml.snakeyaml.Yaml
import java.io.File
import java.util.logging.LogRecord
import java.util.logging.Logger

abstract class JavaPlugin : Plugin
{
    private lateinit var dataFolder: File
    private var loadedConfig: FileConfiguration? = null
    lateinit var logger: Logger
        private set

    val server: Server get() = Bukkit.getServer()
    val config: FileConfiguration get() = loadedConfig ?: reloadConfig().let { loadedConfig!! }

    internal fun init(name: String, dataFolder: File)
    {
        this.dataFolder = dataFolder
        logger = object : Logger(name, null)
        {
            override fun log(record: LogRecord) = server.out("[$name] " + record.message)
        }
    }

    open fun onEnable() {}

    open fun onDisable() {}

    fun getCommand(name: String): PluginCommand? = server.commands[name]

    /** Copies the jar's config.yml into the data folder, unless one is there already. */
    fun saveDefaultConfig()
    {
        val file = File(dataFolder, "config.yml")
        if (file.exists()) return
        dataFolder.mkdirs()
        javaClass.classLoader.getResourceAsStream("config.yml")!!.use { file.writeBytes(it.readBytes()) }
    }

    fun reloadConfig()
    {
        val file = File(dataFolder, "config.yml")
        val values = if (file.isFile) file.reader().use { Yaml().load<Map<*, *>>(it) } else null
        // No defaults from the jar's config.yml are attached, unlike Bukkit, so a missing key
        // gives the getter's def.
        loadedConfig = FileConfiguration(values ?: emptyMap<Any, Any>())
    }
}
