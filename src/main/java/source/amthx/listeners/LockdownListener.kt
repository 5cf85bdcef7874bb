/*
 * Refuses new logins once the countdown reaches its lockdown stage.
 */
package source.amthx.listeners

import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.AsyncPlayerPreLoginEvent
import source.amthx.Graceful

class LockdownListener(private val plugin: Graceful) : Listener {

    /**
     * HIGHEST priority makes this handler run after lower-priority handlers, so a login they
     * allowed is still refused, and the refusal uses the stage-2 kick message.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    fun onPreLogin(event: AsyncPlayerPreLoginEvent)
    {
        if (plugin.shutdownManager.isLockdownEnabled())
        {
            event.disallow(
                AsyncPlayerPreLoginEvent.Result.KICK_WHITELIST,
                plugin.shutdownManager.getKickMessage()
            )
        }
    }

}
