/*
 * Decodes a JSON object string into a string-to-string map using one shared Json configuration.
 */
package com.renrinex.android.asdk.core.utils

import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

object JsonMapParser {
    /** The SDK's one Json: unknown keys are skipped, defaults are left out when encoding. */
    @JvmField
    val json = Json {
        // Lets maps with non-primitive keys be encoded as JSON arrays of alternating keys and
        // values.
        allowStructuredMapKeys = true
        ignoreUnknownKeys = true
    }

    @JvmStatic
    fun parseMap(content: String?): Map<String, String> {
        val jsonMap = content?.let {
            json.decodeFromString(
                MapSerializer(String.serializer(), String.serializer()).nullable,
                it
            )
        }
        // Null content, or the JSON literal null, gives an empty LinkedHashMap instead of null.
        return jsonMap ?: LinkedHashMap()
    }

}
