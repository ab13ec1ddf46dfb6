package com.rallanex.saatlikhatirlat.data

import java.util.UUID

/**
 * Title has no default, so Gson skips these defaults; missing fields load as null or 0.
 */
data class Task(
    val id: String = UUID.randomUUID().toString(),
    val title: String,
    val status: TaskStatus = TaskStatus.ACTIVE,
    val createdAt: Long = System.currentTimeMillis(),
    val completedAt: Long? = null,
    val snoozedUntil: Long = 0L, // <= now ise tekrar hatırlatma aktif
    val postponedDate: String? = null // "yyyy-MM-dd" -> Aynı gün hiç hatırlatılmaz
)
