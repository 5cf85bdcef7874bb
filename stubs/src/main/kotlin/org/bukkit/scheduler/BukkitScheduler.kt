// Stand-in for the Paper server API, so that the plug-in can run here.
package org.bukkit.scheduler

import org.bukkit.plugin.Plugin

class BukkitTask internal constructor(internal val task: Runnable, internal var nextTick: Long, internal val period: Long)
{
    var isCancelled = false
        private set

    fun cancel() { isCancelled = true }
}

class BukkitScheduler
{
    private var currentTick = 0L
    private val tasks = mutableListOf<BukkitTask>()

    fun runTask(plugin: Plugin, task: Runnable) = runTaskTimer(plugin, task, 1L, 0L)

    /** A period of 0 runs the task once. */
    fun runTaskTimer(plugin: Plugin, task: Runnable, delay: Long, period: Long) = BukkitTask(task, currentTick + delay, period).also { tasks += it }

    /** Advances one tick and runs each task that is due, in the order they were scheduled. */
    fun tick()
    {
        currentTick++
        for (task in tasks.toList())
        {
            if (task.isCancelled || task.nextTick > currentTick) continue
            task.task.run()
            if (task.period > 0) task.nextTick = currentTick + task.period else task.cancel()
        }
        tasks.removeAll { it.isCancelled }
    }
}
