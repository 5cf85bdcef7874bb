/*
 * Runs a shutdown countdown that ticks once per second and fires configured stages as the
 * remaining time passes set marks: minute announcements, a login lockdown, a warning title, a
 * final per-second countdown that may freeze players, and then a broadcast plus console commands.
 * startShutdown schedules tick, which calls handleStages and then decrements remainingSeconds
 * until executeFinalStep runs at zero. The lockdown and freeze flags live here and are read by the
 * listeners, and cancelShutdown clears them along with the timer.
 */
package source.amthx.manager

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.MiniMessage
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer
import net.kyori.adventure.title.Title
import org.bukkit.Bukkit
import org.bukkit.Sound
import org.bukkit.potion.PotionEffect
import org.bukkit.potion.PotionEffectType
import org.bukkit.scheduler.BukkitTask
import source.amthx.Graceful
import java.time.Duration

class ShutdownManager(private val plugin: Graceful)
{
    private val mm: MiniMessage = MiniMessage.miniMessage()
    private val legacy = LegacyComponentSerializer.legacyAmpersand()

    /**
     * This is non-null exactly while a countdown is scheduled, which isCountdownActive relies on.
     */
    private var countdownTask: BukkitTask? = null
    private var remainingSeconds: Int = 0

    private var isLockdownActive: Boolean = false

    private var isFreezeActive: Boolean = false

    private var prefixString: String = ""

    private var stage1Times: List<Int> = emptyList()
    private var stage1Message: String = ""
    private var stage2Time: Int = 0
    private var stage2Broadcast: String = ""
    private var stage2KickMessage: String = ""
    private var stage3Time: Int = 0
    private var stage3Title: String = ""
    private var stage3Subtitle: String = ""
    private var stage3Sound: String = ""
    private var stage3Volume: Float = 0.5f
    private var stage3Pitch: Float = 0.8f
    private var stage4Time: Int = 0
    private var stage4Broadcast: String = ""
    private var stage4Subtitle: String = ""
    private var stage4Sound: String = ""
    private var stage4Freeze: Boolean = true
    private var stage4Effects: Boolean = true

    private var stage5Broadcast: String = ""
    private var stage5Commands: List<String> = emptyList()

    init { loadConfig() }

    /**
     * Also called from reloadPluginConfig after the config is reloaded; because ticks read these
     * fields every second, a reload takes effect in the middle of a countdown.
     */
    fun loadConfig()
    {
        val config = plugin.config
        prefixString = config.getString("prefix", "&8[&bGraceful&8] &r")!!

        stage1Times = config.getIntegerList("stage-1.times")
        stage1Message = config.getString("stage-1.message", "")!!

        // The stage 2 time is in minutes, so the default of 5 triggers the lockdown at 300
        // remaining seconds.
        stage2Time = config.getInt("stage-2.time", 5)
        stage2Broadcast = config.getString("stage-2.broadcast", "")!!
        stage2KickMessage = config.getString("stage-2.kick-message", "")!!

        // Stage 3 and stage 4 times are compared as seconds, so the default of 60 fires with one
        // minute left.
        stage3Time = config.getInt("stage-3.time", 60)
        stage3Title = config.getString("stage-3.title", "")!!
        stage3Subtitle = config.getString("stage-3.subtitle", "")!!
        stage3Sound = config.getString("stage-3.sound", "BLOCK_BELL_USE")!!
        stage3Volume = config.getDouble("stage-3.volume", 0.5).toFloat()
        stage3Pitch = config.getDouble("stage-3.pitch", 0.8).toFloat()

        stage4Time = config.getInt("stage-4.time", 10)
        stage4Broadcast = config.getString("stage-4.broadcast", "")!!
        stage4Subtitle = config.getString("stage-4.subtitle", "")!!
        stage4Sound = config.getString("stage-4.sound", "BLOCK_NOTE_BLOCK_HAT")!!
        stage4Freeze = config.getBoolean("stage-4.freeze-entities", true)
        stage4Effects = config.getBoolean("stage-4.apply-effects", true)

        stage5Broadcast = config.getString("stage-5.broadcast", "")!!
        stage5Commands = config.getStringList("stage-5.commands")
    }

    fun startShutdown(minutes: Int)
    {
        // Clears any earlier timer and flags first; if that timer still had time left, players see
        // the cancellation message before the new schedule.
        cancelShutdown()

        remainingSeconds = minutes * 60
        // A zero delay and a 20-tick period run tick immediately and then about once per second on
        // the main thread.
        countdownTask = Bukkit.getScheduler().runTaskTimer(plugin, Runnable { tick() }, 0L, 20L)

        broadcast(parse("&6Server maintenance scheduled in $minutes minutes."))
    }

    fun cancelShutdown()
    {
        countdownTask?.cancel()
        countdownTask = null

        isLockdownActive = false
        isFreezeActive = false

        // When executeFinalStep calls this, remainingSeconds is already zero, so no cancellation
        // message goes out at the end of a normal run.
        if (remainingSeconds > 0)
        {
            broadcast(parse("&aServer maintenance has been cancelled."))
        }
        remainingSeconds = 0
    }

    fun isCountdownActive(): Boolean = countdownTask != null

    fun isLockdownEnabled(): Boolean = isLockdownActive

    fun isFreezeEnabled(): Boolean = isFreezeActive

    fun getKickMessage(): Component = parse(stage2KickMessage)

    private fun tick()
    {
        // Zero is checked before the stages are handled, so with 1 minute the ticks handle 60 down
        // to 1 and the 61st tick runs the final step.
        if (remainingSeconds <= 0)
        {
            executeFinalStep()
            return
        }

        handleStages()
        remainingSeconds--
    }

    private fun handleStages()
    {
        // For example, 300 seconds gives min 5 and sec 0, so a stage-1 entry of 5 announces with
        // %minutes% replaced by 5.
        val min = remainingSeconds / 60
        val sec = remainingSeconds % 60

        if (sec == 0 && stage1Times.contains(min))
        {
            broadcast(parse(stage1Message.replace("%minutes%", min.toString())))
        }

        if (remainingSeconds == stage2Time * 60)
        {
            isLockdownActive = true
            if (stage2Broadcast.isNotEmpty()) broadcast(parse(stage2Broadcast))
        }

        if (remainingSeconds == stage3Time)
        {
            val title = Title.title(
                parse(stage3Title), parse(stage3Subtitle),
                Title.Times.times(Duration.ofMillis(500), Duration.ofSeconds(3), Duration.ofMillis(500))
            )
            val sound = try { Sound.valueOf(stage3Sound) } catch (e: Exception) { Sound.BLOCK_BELL_USE }

            Bukkit.getOnlinePlayers().forEach { player ->
                player.showTitle(title)
                player.playSound(player.location, sound, stage3Volume, stage3Pitch)
            }
        }

        // True on every tick from stage4Time down to 1, so the title, sound and effects repeat
        // each second, while the freeze and its broadcast are set only once.
        if (remainingSeconds <= stage4Time)
        {
            if (!isFreezeActive && stage4Freeze) {
                isFreezeActive = true
                if (stage4Broadcast.isNotEmpty()) {
                    broadcast(parse(stage4Broadcast))
                }
            }

            // The text contains angle brackets, so parse uses MiniMessage and the number shows in
            // bold.
            val countdownTitle = Title.title(
                parse("<b>$remainingSeconds</b>"), parse(stage4Subtitle),
                Title.Times.times(Duration.ZERO, Duration.ofMillis(1100), Duration.ZERO)
            )
            // An unknown sound name falls back to the built-in sound instead of stopping the tick.
            val soundObj = try { Sound.valueOf(stage4Sound) } catch (e: Exception) { Sound.BLOCK_NOTE_BLOCK_HAT }

            Bukkit.getOnlinePlayers().forEach { player ->
                player.showTitle(countdownTitle)
                player.playSound(player.location, soundObj, 1.0f, 1.0f)
                if (stage4Effects)
                {
                    // At 40 ticks, each effect lasts longer than the 20-tick period, so reapplying
                    // it every second keeps it going without a gap.
                    player.addPotionEffect(PotionEffect(PotionEffectType.SLOWNESS, 40, 10, false, false))
                    player.addPotionEffect(PotionEffect(PotionEffectType.BLINDNESS, 40, 0, false, false))
                }
            }
        }
    }

    private fun executeFinalStep()
    {
        cancelShutdown()
        if (stage5Broadcast.isNotEmpty()) broadcast(parse(stage5Broadcast))
        // The commands run on a later server tick as the console sender, after the freeze and
        // lockdown have been cleared.
        Bukkit.getScheduler().runTask(plugin, Runnable {
            stage5Commands.forEach { cmd ->
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd)
            }
        })
    }

    // Text with angle brackets is treated as MiniMessage, anything else as legacy '&' codes
    private fun parse(text: String): Component {
        return if (text.contains("<") && text.contains(">"))
            mm.deserialize(text)
        else
            legacy.deserialize(text)
    }

    private fun broadcast(message: Component)
    {
        val prefix = parse(prefixString)
        val fullMessage = Component.text()
            .append(prefix)
            .append(message)
            .build()
        Bukkit.getServer().broadcast(fullMessage)
    }
}
