package com.brimenex.inventorymanagement.template.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * An alternative path in a template node graph.
 *
 * @property pathId The ID of the path this alternative refers to
 * @property conditions Conditions attached to this path; empty by default
 */
@Serializable
@Parcelize
data class AlternativeNode(
    val pathId: String,
    val conditions: List<NodeCondition> = emptyList(),
) : Parcelable
