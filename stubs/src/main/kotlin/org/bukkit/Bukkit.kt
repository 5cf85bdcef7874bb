// Stand-in for the Paper server API, so that the plug-in can run here.
package org.bukkit

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import org.bukkit.command.CommandSender
import org.bukkit.command.PluginCommand
import org.bukkit.entity.Player
import org.bukkit.plugin.PluginManager
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.scheduler.BukkitScheduler

object Bukkit
{
    private lateinit var current: Server

    fun setServer(server: Server) { current = server }
    fun getServer() = current
    fun getScheduler() = current.scheduler
    fun getOnlinePlayers(): Collection<Player> = current.onlinePlayers
    fun getConsoleSender() = current.consoleSender
    fun dispatchCommand(sender: CommandSender, commandLine: String) = current.dispatchCommand(sender, commandLine)
}

/** Hands each thing the server sends, as one line naming its receiver, to out. */
class Server(val out: (String) -> Unit)
{
    val pluginManager = PluginManager()
    val scheduler = BukkitScheduler()
    val onlinePlayers = mutableListOf<Player>()
    val plugins = mutableListOf<JavaPlugin>()
    val commands = mutableMapOf<String, PluginCommand>()
    var isRunning = true
        private set

    /** The console holds every permission. */
    val consoleSender = object : CommandSender
    {
        override fun hasPermission(name: String) = true
        override fun sendMessage(message: Component) = out("[console] " + plain(message))
    }

    fun broadcast(message: Component)
    {
        consoleSender.sendMessage(message)
        onlinePlayers.forEach { it.sendMessage(message) }
    }

    fun dispatchCommand(sender: CommandSender, commandLine: String)
    {
        val words = commandLine.split(" ")
        val command = commands[words[0]]
        when
        {
            // The executor's result is dropped, whereas Bukkit sends the plugin.yml usage message
            // when onCommand returns false.
            command != null -> command.executor?.onCommand(sender, command, words[0], words.drop(1).toTypedArray())
            // Here stop only disables the plug-ins, while Paper also kicks players and saves
            // worlds.
            words[0] == "stop" -> stop()
            else -> sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."))
        }
    }

    private fun stop()
    {
        plugins.forEach { it.onDisable() }
        isRunning = false
    }
}

enum class Sound { BLOCK_BELL_USE, BLOCK_NOTE_BLOCK_HAT }

data class Location(val x: Double, val y: Double, val z: Double)

internal fun plain(text: Component) = PlainTextComponentSerializer.plainText().serialize(text)
