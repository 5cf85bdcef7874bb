// Stand-in for the Paper server API, so that the plug-in can run here.
package org.bukkit.configuration.file

/** The values of a YAML file; a dotted path such as stage-1.times reaches into nested sections. */
class FileConfiguration(private val values: Map<*, *>)
{
    private fun get(path: String) = path.split('.').fold<String, Any?>(values) { section, key -> (section as? Map<*, *>)?.get(key) }

    fun getString(path: String, def: String?) = get(path)?.toString() ?: def

    fun getInt(path: String, def: Int) = (get(path) as? Number)?.toInt() ?: def

    fun getDouble(path: String, def: Double) = (get(path) as? Number)?.toDouble() ?: def

    fun getBoolean(path: String, def: Boolean) = get(path) as? Boolean ?: def

    fun getIntegerList(path: String) = getStringList(path).mapNotNull { it.toIntOrNull() }

    fun getStringList(path: String) = (get(path) as? List<*>)?.map { it.toString() } ?: emptyList()
}
