/*
 * Serializable record of a user's names, email and id, each nullable and null by default.
 */
package com.brimenex.inventorymanagement.persistence.entities

import kotlinx.serialization.Serializable

@Serializable
data class UserInfo(
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
    val userId: String? = null,
)
