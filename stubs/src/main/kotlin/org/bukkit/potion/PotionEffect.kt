// Stand-in for the Paper server API, so that the plug-in can run here.
package org.bukkit.potion

data class PotionEffect(val type: PotionEffectType, val duration: Int, val amplifier: Int, val ambient: Boolean, val particles: Boolean)

enum class PotionEffectType { SLOWNESS, BLINDNESS }
