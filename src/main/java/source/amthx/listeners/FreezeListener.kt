/*
 * Cancels player movement and interaction, and entity damage and targeting, while the
 * ShutdownManager's freeze flag is set during the last countdown stage.
 */
package source.amthx.listeners

import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.entity.EntityTargetEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerMoveEvent
import source.amthx.Graceful

class FreezeListener(private val plugin: Graceful) : Listener {

    @EventHandler
    fun onMove(event: PlayerMoveEvent)
    {
        // Only moves that cross into another block are cancelled, so players can still look around
        // and shift within their block.
        if (plugin.shutdownManager.isFreezeEnabled() && event.hasChangedBlock())
        {
            event.isCancelled = true
        }
    }

    @EventHandler
    fun onDamage(event: EntityDamageEvent)
    {
        // Applies to every entity type, not just players.
        if (plugin.shutdownManager.isFreezeEnabled())
        {
            event.isCancelled = true
        }
    }

    @EventHandler
    fun onInteract(event: PlayerInteractEvent)
    {
        if (plugin.shutdownManager.isFreezeEnabled())
        {
            event.isCancelled = true
        }
    }

    @EventHandler
    fun onTarget(event: EntityTargetEvent)
    {
        if (plugin.shutdownManager.isFreezeEnabled())
        {
            event.isCancelled = true
        }
    }

}
