// Stand-in for the Paper server API, so that the plug-in can run here.
package org.bukkit.event.entity

import org.bukkit.event.Cancellable
import org.bukkit.event.Event

class EntityDamageEvent : Event(), Cancellable
{
    override var isCancelled = false
}

class EntityTargetEvent : Event(), Cancellable
{
    override var isCancelled = false
}
