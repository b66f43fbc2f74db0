package one.basta.launcher.data

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

/** The runtime permission behind an [Access]; null when there isn't one. */
fun Access.permission(): String? = when (this) {
    Access.Usage -> null
    Access.Location -> Manifest.permission.ACCESS_COARSE_LOCATION
    Access.Calendar -> Manifest.permission.READ_CALENDAR
}

internal fun Context.isGranted(permission: String): Boolean =
    checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
