// Stand-in for the Paper server API, so that the plug-in can run here.
package org.bukkit.entity

import net.kyori.adventure.text.Component
import net.kyori.adventure.title.Title
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Sound
import org.bukkit.command.CommandSender
import org.bukkit.plain
import org.bukkit.potion.PotionEffect

class Player(val name: String) : CommandSender
{
    var location = Location(0.5, 64.0, 0.5)

    /** A player who joins from the console is no operator and holds no permission. */
    override fun hasPermission(name: String) = false

    override fun sendMessage(message: Component) = say(plain(message))

    override fun showTitle(title: Title) = say("title: " + plain(title.title()) + " / " + plain(title.subtitle()))

    fun playSound(location: Location, sound: Sound, volume: Float, pitch: Float) = say("sound: $sound $volume $pitch")

    fun addPotionEffect(effect: PotionEffect) = say("effect: $effect")

    private fun say(text: String) = Bukkit.getServer().out("[$name] $text")
}
