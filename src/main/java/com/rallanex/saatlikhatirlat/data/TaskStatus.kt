/*
 * Task state; completeTask and reactivateTask switch between these two values.
 */
package com.rallanex.saatlikhatirlat.data

enum class TaskStatus {
    ACTIVE,
    COMPLETED
}
