package one.basta.launcher.data.stats

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.time.TimeRangeFilter
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

/** Today's steps and distance from Health Connect, or null when no readings flow into it. */
class StepsProvider(context: Context) {

    private val appContext = context.applicationContext

    /** Null when Health Connect is unavailable or the client cannot be created. */
    private val client: HealthConnectClient? by lazy {
        // The lazy value is computed once, so if Health Connect is unavailable on first use, this
        // provider never gets a client.
        if (!available()) return@lazy null
        runCatching { HealthConnectClient.getOrCreate(appContext) }.getOrNull()
    }

    /** Read permissions for steps and distance. */
    val permissions: Set<String> = setOf(
        HealthPermission.getReadPermission(StepsRecord::class),
        HealthPermission.getReadPermission(DistanceRecord::class),
    )

    fun available(): Boolean =
        HealthConnectClient.getSdkStatus(appContext) == HealthConnectClient.SDK_AVAILABLE

    suspend fun granted(): Boolean {
        // A missing client or a failed permission query counts as not granted.
        val granted = runCatching { client?.permissionController?.getGrantedPermissions() }
            .getOrNull() ?: return false
        return granted.containsAll(permissions)
    }

    /**
     * Steps and distance from midnight to [now] in [zone]. Null when Health Connect is
     * unavailable, the query fails, or no step count is recorded.
     */
    suspend fun today(now: Long, zone: ZoneId = ZoneId.systemDefault()): StepsToday? {
        val client = client ?: return null
        // The day starts at local midnight in [zone]. At 00:00:30 the range becomes 00:00 to
        // 00:01.
        val zoned = Instant.ofEpochMilli(now).atZone(zone)
        val request = AggregateRequest(
            metrics = setOf(StepsRecord.COUNT_TOTAL, DistanceRecord.DISTANCE_TOTAL),
            // The end is kept at least a minute past midnight so the range is never empty.
            timeRangeFilter = TimeRangeFilter.between(
                zoned.toLocalDate().atStartOfDay(),
                zoned.toLocalDateTime().coerceAtLeast(
                    zoned.toLocalDate().atStartOfDay().plusMinutes(1),
                ),
            ),
        )
        val result = runCatching { client.aggregate(request) }.getOrNull() ?: return null
        // Without a step count the result is null, even when a distance was recorded.
        val steps = result[StepsRecord.COUNT_TOTAL] ?: return null
        return StepsToday(steps, result[DistanceRecord.DISTANCE_TOTAL]?.inMeters)
    }
}

/**
 * Equal times keep the receiver.
 */
private fun LocalDateTime.coerceAtLeast(other: LocalDateTime): LocalDateTime =
    if (isBefore(other)) other else this
