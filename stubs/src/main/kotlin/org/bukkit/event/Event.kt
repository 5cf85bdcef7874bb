// Stand-in for the Paper server API, so that the plug-in can run here.
package org.bukkit.event

abstract class Event

interface Cancellable
{
    var isCancelled: Boolean
}

interface Listener

@Target(AnnotationTarget.FUNCTION)
annotation class EventHandler(val priority: EventPriority = EventPriority.NORMAL)

/** Handlers run in this order, NORMAL first. */
enum class EventPriority { NORMAL, HIGHEST }
