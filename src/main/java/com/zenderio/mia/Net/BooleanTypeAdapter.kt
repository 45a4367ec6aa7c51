/*
 * Lets Gson read a boolean sent either as 0 or 1 or as true or false, and always writes it back as
 * the number 1 or 0.
 */
package com.zenderio.mia.Net

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class BooleanTypeAdapter: JsonDeserializer<Boolean?>,  JsonSerializer<Boolean?> {
    @Throws(JsonParseException::class)
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Boolean? {
        var boolean: Boolean? = null
        try { // json 0 -> false, json 1 -> true
            // A JSON true makes asInt throw, which is swallowed so the second attempt runs; any
            // other number, such as 2, also falls through and asBoolean then yields false, while a
            // JSON object fails both attempts and leaves null.
            if (json.asInt == 0) {
                boolean = false
                return boolean
            } else if (json.asInt == 1) {
                boolean = true
                return boolean
            }
        } catch (e: Exception) { }
        try { // otherwise fall back to reading it as a boolean
            boolean = json.asBoolean
        } catch (e: Exception) { }
        return boolean
    }

    override fun serialize(src: Boolean?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        // A null src is written as 0, the same as false.
        return JsonPrimitive(if (src == true) 1 else 0) // true -> 1, else 0
    }
}
