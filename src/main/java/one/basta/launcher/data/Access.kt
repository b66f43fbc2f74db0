package one.basta.launcher.data

/** Optional sources that depend on access the user grants. */
enum class Access { Usage, Location, Calendar }
