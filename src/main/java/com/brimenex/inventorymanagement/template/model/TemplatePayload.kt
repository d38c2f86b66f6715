package com.brimenex.inventorymanagement.template.model

import com.brimenex.inventorymanagement.models.ScanType
import com.brimenex.inventorymanagement.serializers.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

// This data class represents the overall structure of the template payload.
@Serializable
data class TemplatePayload(
    val id: Int,
    val version: Int? = null,
    val questionGroups: List<QuestionGroup>
) {
    // A question group contains a list of questions and an optional title.
    @Serializable
    data class QuestionGroup(
        val id: String,
        val title: String? = null,
        val questions: List<Question> = emptyList()
    )

    // A question has a title, a message, and a list of options.
    @Serializable
    data class Question(
        val id: String,
        val version: Int? = null,
        val promptTitle: String? = null,
        val message: String? = null,
        val options: List<Option>
    )

    // An option represents a choice the user can make.
    @Serializable
    data class Option(
        val id: String,
        val type: String,
        val value: Value? = null,
        val message: String? = null,
        val nestedOptions: List<Option>? = null
    )

    /**
     * Images is a nested type of TemplatePayload but is never referenced by the payload's own
     * fields. It pairs a template id and optional version with one scan. scanId goes through
     * UUIDSerializer because kotlinx.serialization has no built-in UUID serializer. barcode and
     * vin default to null, so either may be absent from the encoded form.
     */
    @Serializable
    data class Images(
        val templateId: Int,
        @Serializable(with = UUIDSerializer::class)
        val scanId: UUID,
        val scanType: ScanType,
        val templateVersion: Int? = null,
        val barcode: String? = null,
        val vin: String? = null
    )

}
