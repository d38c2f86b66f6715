/*
 * Holds one template value that is a string, boolean, int or double, so it can be passed between
 * Android components as a Parcelable and stored in JSON as a bare primitive without a type tag.
 * Writing emits the wrapped primitive directly. Reading works only through a Json decoder: it
 * inspects the raw element and picks the subtype from the primitive's form.
 */
package com.brimenex.inventorymanagement.template.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull

@Serializable(Value.Serializer::class)
sealed class Value : Parcelable {
    @Parcelize
    data class StringValue(val value: String) : Value()

    @Parcelize
    data class BooleanValue(val value: Boolean) : Value()

    @Parcelize
    data class IntValue(val value: Int) : Value()

    @Parcelize
    data class DoubleValue(val value: Double) : Value()

    object Serializer : KSerializer<Value?> {
        /**
         * The descriptor reports STRING for every subtype, even when a boolean or number is
         * written.
         */
        override val descriptor: SerialDescriptor =
            PrimitiveSerialDescriptor("Value", PrimitiveKind.STRING)

        override fun serialize(encoder: Encoder, value: Value?) {
            when (value) {
                is StringValue -> encoder.encodeString(value.value)
                is BooleanValue -> encoder.encodeBoolean(value.value)
                is IntValue -> encoder.encodeInt(value.value)
                is DoubleValue -> encoder.encodeDouble(value.value)
                // The serializer is typed Value?, so a null value is written as JSON null and read
                // back as null.
                null -> encoder.encodeNull()
            }
        }

        // Non-primitive or unrecognised JSON elements decode to null
        override fun deserialize(decoder: Decoder): Value? =
            ((decoder as? JsonDecoder)
                ?: throw SerializationException("This class can be loaded only by Json"))
                .decodeJsonElement().let { element ->
                    when (element) {
                        is JsonPrimitive -> {
                            // The checks run in order. A quoted "true" or "5" stays a StringValue.
                            // An unquoted 5 becomes an IntValue, 5.5 becomes a DoubleValue, and
                            // 3000000000 is out of Int range, so it also becomes a DoubleValue. A
                            // JSON null matches none of the checks and decodes to null.
                            when {
                                element.isString -> StringValue(element.content)
                                element.booleanOrNull != null -> BooleanValue(element.boolean)
                                element.intOrNull != null -> IntValue(element.int)
                                element.doubleOrNull != null -> DoubleValue(element.double)
                                else -> null
                            }
                        }
                        else -> null
                    }
                }
    }
}
