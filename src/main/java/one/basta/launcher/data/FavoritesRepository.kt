package one.basta.launcher.data

private const val FOLDER_ID_LENGTH = 8

internal fun List<String>.toggled(value: String): List<String> =
    if (contains(value)) minus(value) else plus(value)
