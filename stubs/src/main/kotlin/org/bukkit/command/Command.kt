// Stand-in for the Paper server API, so that the plug-in can run here.
package org.bukkit.command

import net.kyori.adventure.audience.Audience

open class Command

class PluginCommand : Command()
{
    /**
     * Null until set, whereas Bukkit falls back to the owning plug-in.
     */
    internal var executor: CommandExecutor? = null
    internal var tabCompleter: TabCompleter? = null

    fun setExecutor(executor: CommandExecutor) { this.executor = executor }
    fun setTabCompleter(completer: TabCompleter) { tabCompleter = completer }
}

fun interface CommandExecutor
{
    fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean
}

fun interface TabCompleter
{
    fun onTabComplete(sender: CommandSender, command: Command, alias: String, args: Array<out String>): List<String>?
}

interface CommandSender : Audience
{
    fun hasPermission(name: String): Boolean
}
