/*
 * Serves as the plugin entry point: on enable it writes the default config, builds the one
 * ShutdownManager that the command and both listeners query, and registers them. On disable it
 * stops any countdown that is running.
 */
package source.amthx

import org.bukkit.plugin.java.JavaPlugin
import source.amthx.commands.GracefulCommand
import source.amthx.listeners.FreezeListener
import source.amthx.listeners.LockdownListener
import source.amthx.manager.ShutdownManager

class Graceful : JavaPlugin() {

    lateinit var shutdownManager: ShutdownManager
        private set

    override fun onEnable() {
        saveDefaultConfig()

        // Created after saveDefaultConfig because the manager's constructor reads the config at
        // once.
        shutdownManager = ShutdownManager(this)

        val gracefulCommand = GracefulCommand(this)
        getCommand("graceful")?.setExecutor(gracefulCommand)
        getCommand("graceful")?.setTabCompleter(gracefulCommand)

        server.pluginManager.registerEvents(LockdownListener(this), this)
        server.pluginManager.registerEvents(FreezeListener(this), this)

        logger.info("Graceful plugin enabled - ready for smooth shutdowns.")
    }

    fun reloadPluginConfig()
    {
        // The config is reloaded from disk first, since loadConfig copies its values out of
        // plugin.config.
        reloadConfig()
        shutdownManager.loadConfig()
    }

    override fun onDisable()
    {
        if (shutdownManager.isCountdownActive())
        {
            shutdownManager.cancelShutdown()
        }
        logger.info("Graceful plugin disabled.")
    }

}
