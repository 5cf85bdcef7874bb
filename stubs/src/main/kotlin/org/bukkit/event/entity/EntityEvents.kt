// Stand-in for the Paper server API, so that the plug-in can run here.
package org.bukkit.event.entity

import org.bukkit.entity.Entity
import org.bukkit.event.Cancellable
import org.bukkit.event.Event

class EntityDamageEvent(val entity: Entity) : Event(), Cancellable
{
    override var isCancelled = false
}

class EntityTargetEvent(val entity: Entity, val target: Entity?) : Event(), Cancellable
{
    override var isCancelled = false
}
