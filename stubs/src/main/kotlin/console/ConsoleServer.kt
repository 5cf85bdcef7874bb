// A console server that plays the Paper server's part, so that the plug-in can run here.
package console

import org.bukkit.Bukkit
import org.bukkit.Server
import org.bukkit.command.PluginCommand
import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.entity.EntityTargetEvent
import org.bukkit.event.player.AsyncPlayerPreLoginEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.plain
import org.bukkit.plugin.java.JavaPlugin
import org.yaml.snakeyaml.Yaml
import java.io.File
import java.net.URLClassLoader
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

class ConsoleServer(val out: (String) -> Unit = ::println)
{
    val server = Server(out).also(Bukkit::setServer)

    /** Loads a plug-in jar or classes folder through its plugin.yml, with pluginsFolder/<name>/ as its data folder. */
    fun load(file: File, pluginsFolder: File)
    {
        val loader = URLClassLoader(arrayOf(file.toURI().toURL()), javaClass.classLoader)
        val description = loader.findResource("plugin.yml").openStream().use { Yaml().load<Map<String, Any>>(it) }
        val name = description["name"] as String
        val plugin = loader.loadClass(description["main"] as String).getConstructor().newInstance() as JavaPlugin
        plugin.init(name, File(pluginsFolder, name))
        (description["commands"] as Map<*, *>).keys.forEach { server.commands[it as String] = PluginCommand() }
        server.plugins += plugin
        plugin.onEnable()
    }

    fun tick(ticks: Int = 1) = repeat(ticks) { server.scheduler.tick() }

    fun line(text: String)
    {
        val words = text.split(" ")
        val player by lazy { server.onlinePlayers.firstOrNull { it.name == words[1] } ?: error("${words[1]} is not online") }
        when (words[0])
        {
            "join" -> join(words[1])
            "as" -> server.dispatchCommand(player, words.drop(2).joinToString(" "))
            "move" ->
            {
                val event = PlayerMoveEvent(player.location, player.location.copy(x = player.location.x + 1))
                if (!report(event, player)) player.location = event.to
            }
            "interact" -> report(PlayerInteractEvent(), player)
            "damage" -> report(EntityDamageEvent(), player)
            "target" -> report(EntityTargetEvent(), player)
            "tab" ->
            {
                val command = server.commands.getValue(words[1])
                out("completions: " + command.tabCompleter?.onTabComplete(server.consoleSender, command, words[1], words.drop(2).toTypedArray()))
            }
            else -> server.dispatchCommand(server.consoleSender, text)
        }
    }

    private fun join(name: String)
    {
        val event = AsyncPlayerPreLoginEvent()
        // The event is called synchronously on the ticking thread, whereas Paper fires
        // AsyncPlayerPreLoginEvent off the main thread. An allowed player is then added without
        // the PlayerLoginEvent and PlayerJoinEvent that Paper fires.
        server.pluginManager.callEvent(event)
        if (event.loginResult == AsyncPlayerPreLoginEvent.Result.ALLOWED) server.onlinePlayers += Player(name)
        else out("$name refused: " + plain(event.kickMessage))
    }

    /** Calls the player's event and prints whether it was cancelled. */
    private fun report(event: Event, player: Player): Boolean
    {
        server.pluginManager.callEvent(event)
        val cancelled = (event as Cancellable).isCancelled
        out("[${player.name}] ${event.javaClass.simpleName} cancelled: $cancelled")
        return cancelled
    }
}

/** Runs 20 ticks a second; console lines run between ticks, until stop. */
fun main(args: Array<String>)
{
    val console = ConsoleServer()
    args.forEach { console.load(File(it), File("plugins")) }
    val lines = LinkedBlockingQueue<String>()
    // The end of standard input leaves the server running.
    thread(isDaemon = true) { System.`in`.bufferedReader().forEachLine(lines::put) }
    while (console.server.isRunning)
    {
        val started = System.currentTimeMillis()
        try
        {
            console.tick()
            while (console.server.isRunning) console.line(lines.poll() ?: break)
        }
        catch (e: Exception)
        {
            println("Error: $e")
        }
        Thread.sleep(maxOf(0, started + 50 - System.currentTimeMillis()))
    }
}
