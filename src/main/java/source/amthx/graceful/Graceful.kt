/*
 * Declares a second plugin class whose enable and disable hooks do nothing.
 */
package source.amthx.graceful

import org.bukkit.plugin.java.JavaPlugin

class Graceful : JavaPlugin() {
    override fun onEnable() {
    }

    override fun onDisable() {
    }
}
