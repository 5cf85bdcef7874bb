/*
 * Handles /graceful for senders holding graceful.admin: the start, cancel and reload subcommands
 * drive the plugin's ShutdownManager, and tab completion offers the subcommand names and sample
 * minute counts. Every path returns true, so Bukkit never prints its own usage text.
 */
package source.amthx.commands

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.NamedTextColor
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.command.TabCompleter
import source.amthx.Graceful

class GracefulCommand(private val plugin: Graceful) : CommandExecutor, TabCompleter
{

    override fun onCommand(
        sender: CommandSender,
        command: Command,
        label: String,
        args: Array<out String>
    ): Boolean
    {
        // The permission check comes before argument parsing, so senders without permission never
        // see the usage text.
        if (!sender.hasPermission("graceful.admin"))
        {
            sender.sendMessage(Component.text("You don't have permission to do this.", NamedTextColor.RED))
            return true
        }

        if (args.isEmpty())
        {
            sendUsage(sender)
            return true
        }

        when (args[0].lowercase())
        {
            "start" ->
            {
                // A missing or non-numeric value falls back to 15, so "/graceful start abc" starts
                // a 15-minute countdown, while "0" or "-3" parse and are then rejected below.
                val minutes = args.getOrNull(1)?.toIntOrNull() ?: 15
                if (minutes <= 0)
                {
                    sender.sendMessage(Component.text("Please specify a positive number of minutes.", NamedTextColor.RED))
                    return true
                }
                // startShutdown cancels any running countdown first, so a second start restarts
                // the countdown rather than adding another.
                plugin.shutdownManager.startShutdown(minutes)
                sender.sendMessage(Component.text("Shutdown sequence started: $minutes minutes.", NamedTextColor.GREEN))
            }

            "cancel" ->
            {
                // Checked here so cancel reports an error instead of quietly resetting an idle
                // manager.
                if (!plugin.shutdownManager.isCountdownActive())
                {
                    sender.sendMessage(Component.text("No shutdown sequence is currently active.", NamedTextColor.RED))
                    return true
                }
                plugin.shutdownManager.cancelShutdown()
                sender.sendMessage(Component.text("Shutdown sequence cancelled.", NamedTextColor.GREEN))
            }

            "reload" ->
            {
                plugin.reloadPluginConfig()
                sender.sendMessage(Component.text("Configuration reloaded.", NamedTextColor.GREEN))
            }

            else -> sendUsage(sender)
        }

        return true
    }

    private fun sendUsage(sender: CommandSender)
    {
        sender.sendMessage(Component.text("Graceful Usage:", NamedTextColor.AQUA))
        sender.sendMessage(Component.text("/graceful start <minutes> - Start countdown", NamedTextColor.GRAY))
        sender.sendMessage(Component.text("/graceful cancel - Abort countdown", NamedTextColor.GRAY))
        sender.sendMessage(Component.text("/graceful reload - Reload configuration", NamedTextColor.GRAY))
    }

    override fun onTabComplete(
        sender: CommandSender,
        command: Command,
        alias: String,
        args: Array<out String>
    ): List<String>?
    {
        if (args.size == 1)
        {
            val subCommands = listOf("start", "cancel", "reload")
            // Case-insensitive prefix match: for example "C" yields only cancel, and an empty
            // first argument yields all three.
            return subCommands.filter { it.startsWith(args[0], ignoreCase = true) }
        }

        if (args.size == 2 && args[0].lowercase() == "start")
        {
            // These suggestions are fixed and are not filtered by what has already been typed.
            return listOf("5", "10", "15", "30", "60")
        }

        // An empty list, unlike null, stops Bukkit from falling back to player-name suggestions.
        return emptyList()
    }

}
