/*
 * Drives the plug-in end to end through ConsoleServer and checks the exact lines it prints. run
 * dispatches its console lines before ticking, so in a result the command output always comes
 * before the scheduled output. edit rewrites config.yml and expects the reload line. JUnit makes a
 * new instance per test, so each test gets its own folder, server and plug-in.
 */
import console.ConsoleServer
import org.bukkit.event.player.PlayerMoveEvent
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

/** Each test loads the plug-in through its plugin.yml into the console server; a countdown's second s runs at tick 1 + 20 * s. */
class GracefulTest
{
    @TempDir
    lateinit var dir: File
    private val out = mutableListOf<String>()
    // Lazy so that the server is built only after JUnit has injected dir, which happens after
    // construction.
    private val console by lazy { ConsoleServer { out += it }.apply { load(File("target/classes"), dir) } }

    /** Runs the console lines, then the ticks, and returns what was printed meanwhile. */
    private fun run(vararg lines: String, ticks: Int = 0): List<String>
    {
        // Reading console first loads the plug-in, so the enable line is already in out before
        // from is taken and never appears in a result.
        val from = console.let { out.size }
        lines.forEach(console::line)
        console.tick(ticks)
        return out.drop(from)
    }

    private fun edit(vararg changes: Pair<String, String>)
    {
        // Touching console first makes sure the plug-in is enabled and its default config is
        // written before the file is read.
        val file = File(console.let { dir }, "Graceful/config.yml")
        // Each pair acts on the text the previous pair left. An old text that is not found changes
        // nothing, so a wrong key fails only a later assertion.
        file.writeText(changes.fold(file.readText()) { text, (old, new) -> text.replace(old, new) })
        assertEquals(listOf("[console] Configuration reloaded."), run("graceful reload"))
    }

    @Test
    fun `enable writes the config, stop cancels the countdown and disables`()
    {
        run()
        assertEquals(listOf("[Graceful] Graceful plugin enabled - ready for smooth shutdowns."), out)
        assertTrue(File(dir, "Graceful/config.yml").isFile)
        val stopped = run("graceful start 1", "stop")
        assertTrue("[console] [Graceful] Server maintenance has been cancelled." in stopped)
        assertEquals("[Graceful] Graceful plugin disabled.", stopped.last())
        assertFalse(console.server.isRunning)
    }

    @Test
    fun `start takes 15 minutes unless given, refuses 0 and cancels a running countdown first`()
    {
        assertEquals(listOf("[console] [Graceful] Server maintenance scheduled in 2 minutes.", "[console] Shutdown sequence started: 2 minutes."), run("graceful start 2"))
        // abc is no number, so 15 applies, and the running 2-minute countdown is cancelled first.
        assertEquals(listOf("[console] [Graceful] Server maintenance has been cancelled.", "[console] [Graceful] Server maintenance scheduled in 15 minutes.", "[console] Shutdown sequence started: 15 minutes."), run("graceful start abc"))
        assertTrue("[console] Shutdown sequence started: 15 minutes." in run("graceful start"))
        assertEquals(listOf("[console] Please specify a positive number of minutes."), run("graceful start 0"))
    }

    @Test
    fun `cancel ends the countdown, lockdown and freeze`()
    {
        // Tick 5901 is second 295 of 300, so lockdown and freeze are both on when cancel runs. The
        // later 200 ticks pass second 300 with no output.
        run("join Alex", "graceful start 5", ticks = 1 + 20 * 295)
        val cancelled = listOf("[console] [Graceful] Server maintenance has been cancelled.", "[Alex] [Graceful] Server maintenance has been cancelled.", "[console] Shutdown sequence cancelled.", "[Alex] PlayerMoveEvent cancelled: false")
        assertEquals(cancelled, run("graceful cancel", "move Alex", "join Bob", ticks = 200))
        assertEquals(listOf("[console] No shutdown sequence is currently active."), run("graceful cancel"))
    }

    @Test
    fun `reload gives the running countdown the edited values`()
    {
        run("graceful start 1")
        edit("&8[&bGraceful&8] &r" to "&7Edited: ")
        // Tick 1001 is second 50 of 60. The countdown began before the edit, so the new prefix
        // shows that it reads the config when it prints.
        assertTrue("[console] Edited: Everyone is frozen." in run(ticks = 1001))
    }

    @Test
    fun `usage for a bare or unknown word, and no permission, no usage`()
    {
        val usage = run("graceful")
        assertEquals(listOf("[console] Graceful Usage:", "[console] /graceful start <minutes> - Start countdown"), usage.take(2))
        assertEquals(usage, run("graceful foo"))
        // Players who join from the console hold no permission, so Alex gets only the refusal.
        assertEquals(listOf("[Alex] You don't have permission to do this."), run("join Alex", "as Alex graceful"))
    }

    @Test
    fun `tab completes subcommands by prefix and minutes after start`()
    {
        val completions = listOf("completions: [start, cancel, reload]", "completions: [start]", "completions: [5, 10, 15, 30, 60]", "completions: []")
        // A trailing space makes an empty last word, and that empty prefix matches all three
        // subcommands. ST matching start expects case to be ignored.
        assertEquals(completions, run("tab graceful ", "tab graceful ST", "tab graceful start ", "tab graceful cancel "))
    }

    @Test
    fun `stage 1 warns at the listed minutes`()
    {
        // Tick 4801 is second 240 of 300, with one minute left. The 5-minute warning comes at
        // second 0.
        val warnings = run("graceful start 5", ticks = 1 + 20 * 240).filter { "shuts down" in it }
        assertEquals(listOf("[console] [Graceful] The server shuts down in 5 minutes.", "[console] [Graceful] The server shuts down in 1 minutes."), warnings)
    }

    @Test
    fun `stage 2 locks out new logins at its exact minute only`()
    {
        assertTrue("[Alex] [Graceful] New logins are closed." in run("join Alex", "graceful start 5", ticks = 1))
        assertEquals(listOf("Bob refused: The server is about to shut down."), run("join Bob"))
        // A 4-minute countdown hits no 5-minute mark, and starting it cancels the first countdown.
        // So the lockdown lifts and Bob's join prints nothing.
        assertFalse(run("graceful start 4", ticks = 20 * 200).any { "New logins" in it })
        assertEquals(listOf<String>(), run("join Bob"))
    }

    @Test
    fun `stage 3 shows its title and sound, an unknown sound falls back`()
    {
        val third = run("join Alex", "graceful start 1", ticks = 1)
        assertTrue("[Alex] title: One minute left / Finish what you are doing." in third)
        assertTrue("[Alex] sound: BLOCK_BELL_USE 0.5 0.8" in third)
        // The unknown sound falls back to BLOCK_BELL_USE, while the edited volume 0.3 still
        // applies.
        edit("BLOCK_BELL_USE" to "NO_SUCH_SOUND", "volume: 0.5" to "volume: 0.3")
        assertTrue("[Alex] sound: BLOCK_BELL_USE 0.3 0.8" in run("graceful start 1", ticks = 1))
    }

    @Test
    fun `stage 4 freezes once, titles every second and cancels block moves`()
    {
        // Tick 1001 is second 50 of 60, with 10 seconds left. The lines are the freeze broadcast,
        // the first title and sound, then the two effects.
        val first = run("join Alex", "graceful start 1", ticks = 1001).takeLast(6)
        assertEquals(listOf("[console] [Graceful] Everyone is frozen.", "[Alex] [Graceful] Everyone is frozen.", "[Alex] title: 10 / until shutdown", "[Alex] sound: BLOCK_NOTE_BLOCK_HAT 1.0 1.0"), first.take(4))
        assertTrue(first[4].startsWith("[Alex] effect: PotionEffect(type=SLOWNESS, duration=40, amplifier=10"))
        assertTrue(first[5].startsWith("[Alex] effect: PotionEffect(type=BLINDNESS, duration=40, amplifier=0"))
        // The events run before the 180 ticks, which cover seconds 51 to 59 and so the titles 9
        // down to 1.
        val frozen = run("move Alex", "damage Alex", "interact Alex", "target Alex", ticks = 180)
        assertEquals(listOf("PlayerMoveEvent", "EntityDamageEvent", "PlayerInteractEvent", "EntityTargetEvent").map { "[Alex] $it cancelled: true" }, frozen.take(4))
        assertEquals((9 downTo 1).map { "[Alex] title: $it / until shutdown" }, frozen.filter { "title:" in it })
        assertFalse(frozen.any { "frozen" in it })
        val alex = console.server.onlinePlayers.single()
        // x goes from 0.5 to 0.8 and stays in block 0, unlike the console move to 1.5, so this
        // move must not be cancelled.
        val turn = PlayerMoveEvent(alex.location, alex.location.copy(x = alex.location.x + 0.3))
        console.server.pluginManager.callEvent(turn)
        assertFalse(turn.isCancelled)
    }

    @Test
    fun `stage 4 without freeze or effects`()
    {
        edit("freeze-entities: true" to "freeze-entities: false", "apply-effects: true" to "apply-effects: false")
        assertFalse(run("join Alex", "graceful start 1", ticks = 1001).any { "frozen" in it || "effect" in it })
        assertEquals(listOf("[Alex] PlayerMoveEvent cancelled: false"), run("move Alex"))
    }

    @Test
    fun `stage 5 ends without a cancel message and runs its commands a tick later`()
    {
        val end = run("join Alex", "graceful start 1", ticks = 1201)
        assertEquals("[Alex] [Graceful] Shutting down now.", end.last())
        assertFalse(end.any { "cancelled" in it })
        // Bob's silent join and the uncancelled move show that the end lifted both the lockdown
        // and the freeze.
        assertEquals(listOf("[Alex] PlayerMoveEvent cancelled: false"), run("join Bob", "move Alex"))
        // A tick later the plug-in is disabled and the server stops, which the console does only
        // for a stop command.
        assertEquals(listOf("[Graceful] Graceful plugin disabled."), run(ticks = 1))
        assertFalse(console.server.isRunning)
    }

    @Test
    fun `text with both angle brackets is MiniMessage, other text legacy`()
    {
        // &cx < 1 has one angle bracket, so it is legacy text and &c is consumed. &e<b>Bye</b> has
        // both brackets, so MiniMessage keeps &e as plain text.
        edit("<red>Shutting down now." to "&e<b>Bye</b>", "&cEveryone is frozen." to "&cx < 1")
        val end = run("graceful start 1", ticks = 1201)
        assertTrue("[console] [Graceful] x < 1" in end)
        assertEquals("[console] [Graceful] &eBye", end.last())
    }
}
