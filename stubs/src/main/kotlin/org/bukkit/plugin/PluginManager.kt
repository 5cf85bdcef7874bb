// Stand-in for the Paper server API, so that the plug-in can run here.
package org.bukkit.plugin

import org.bukkit.event.Event
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import java.lang.reflect.Method

interface Plugin

class PluginManager
{
    private val handlers = mutableListOf<Pair<Listener, Method>>()

    fun registerEvents(listener: Listener, plugin: Plugin)
    {
        // plugin is ignored here, whereas Bukkit throws if that plug-in is not enabled.
        listener.javaClass.methods.filter { it.isAnnotationPresent(EventHandler::class.java) }.forEach { handlers += listener to it }
    }

    fun callEvent(event: Event)
    {
        handlers.filter { it.second.parameterTypes[0].isInstance(event) }
            .sortedBy { it.second.getAnnotation(EventHandler::class.java).priority }
            .forEach { (listener, method) -> method.invoke(listener, event) }
    }
}
