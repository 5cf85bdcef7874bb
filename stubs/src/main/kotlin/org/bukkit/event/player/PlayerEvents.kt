// Stand-in for the Paper server API, so that the plug-in can run here.
package org.bukkit.event.player

import net.kyori.adventure.text.Component
import org.bukkit.Location
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import kotlin.math.floor

class PlayerMoveEvent(val from: Location, val to: Location) : Event(), Cancellable
{
    override var isCancelled = false

    fun hasChangedBlock() = block(from) != block(to)

    private fun block(location: Location) = listOf(location.x, location.y, location.z).map { floor(it) }
}

class PlayerInteractEvent : Event(), Cancellable
{
    override var isCancelled = false
}

class AsyncPlayerPreLoginEvent : Event()
{
    var loginResult = Result.ALLOWED
    var kickMessage: Component = Component.empty()

    fun disallow(result: Result, message: Component)
    {
        loginResult = result
        kickMessage = message
    }

    /**
     * Bukkit's Result also has KICK_FULL, KICK_BANNED and KICK_OTHER.
     */
    enum class Result { ALLOWED, KICK_WHITELIST }
}
