/*
 * Converts between JSON text and objects using one shared Gson, built on first use, that writes
 * doubles with no fraction as whole numbers. A second, separate cache keyed by the class name of a
 * TypeAdapterFactory hands out Gsons that use that factory and skip the number rule. Each ThrowEx
 * method passes Gson's exceptions to the caller. The wrappers named fromJson and toJson print the
 * stack trace and return null or an empty string instead. The Type-based fromJson catches only
 * JsonSyntaxException, so other errors from that overload still reach the caller.
 */
package com.seldatra.android.common.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonIOException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.google.gson.JsonSyntaxException
import com.google.gson.TypeAdapterFactory
import com.google.gson.stream.JsonReader
import java.lang.reflect.Type
import kotlin.ReplaceWith
import kotlin.jvm.JvmStatic

/**
 * JSON 工具，基于 Gson
 */
object JSONUtils {
    /**
     * Kotlin's default lazy is synchronized, so the number-formatting Gson is built once, on the
     * first parse or serialize call.
     */
    private val gson: Gson by lazy { newGson() }
    /**
     * Entries are never removed. A later factory instance of the same class gets the Gson built
     * around the first instance, even if its settings differ.
     */
    private val map: MutableMap<String, Gson> = mutableMapOf()

    /**
     * 让Gson输出的数字不带小数点
     */
    private fun newGson(): Gson {
        // Gson writes a double field through the adapter of its runtime type, the boxed Double,
        // so the boxed type is registered; it covers double and Double values alike.
        return GsonBuilder()
            .registerTypeAdapter(
                Double::class.javaObjectType,
                JsonSerializer<Double> { src, _, _ ->
                    if (src == src.toLong().toDouble()) {
                        // Taken when the value has no fraction and fits in a Long: 3.0 becomes 3L,
                        // converts back to 3.0 and matches, so it is written as 3.
                        JsonPrimitive(src.toLong())
                    } else {
                        // 2.5 truncates to 2, and 2.0 differs from 2.5, so it stays 2.5. 1e19
                        // saturates to Long.MAX_VALUE, which converts back to about 9.22e18, so it
                        // also stays a double.
                        JsonPrimitive(src)
                    }
                }
            )
            .create()
    }

    @JvmStatic
    fun newGson(adapter: TypeAdapterFactory): Gson {
        // The lookup uses the factory's class name, not its identity.
        return map.getOrPut(adapter.javaClass.name) {
            GsonBuilder()
                .registerTypeAdapterFactory(adapter)
                .create()
        }
    }

    /**
     * 从JSON串转换成 实体类
     *
     * @param jsonString JSON串
     * @param clazz      实体类类型
     */
    @Throws(JsonSyntaxException::class)
    @JvmStatic
    fun <T> fromJsonThrowEx(jsonString: String?, clazz: Class<T>): T? {
        // Gson returns null for null or empty input, so null here can mean either no input or a
        // JSON null.
        return gson.fromJson(jsonString, clazz)
    }

    @JvmStatic
    fun <T> fromJson(jsonString: String?, clazz: Class<T>): T? {
        // Catching Throwable means bad JSON, a mismatched type and a JSON null all look the same
        // to the caller: they all return null.
        return try {
            fromJsonThrowEx(jsonString, clazz)
        } catch (t: Throwable) {
            t.printStackTrace()
            null
        }
    }

    @Throws(JsonSyntaxException::class)
    @JvmStatic
    fun <T> fromJsonThrowEx(json: String?, typeOfT: Type): T {
        // typeOfT can carry generic parameters, such as a TypeToken's type for List<Foo>, which a
        // plain Class cannot express.
        return gson.fromJson(json, typeOfT)
    }

    @JvmStatic
    fun <T> fromJson(json: String?, typeOfT: Type): T? {
        // Only syntax errors become null here, unlike the Class overload above, which catches
        // everything.
        return try {
            fromJsonThrowEx(json, typeOfT)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            null
        }
    }

    @Throws(JsonIOException::class, JsonSyntaxException::class)
    @JvmStatic
    fun <T> fromJson(reader: JsonReader, typeOfT: Type): T {
        // Reads one value starting at the reader's current position and leaves the reader after
        // it, so the caller can go on reading the stream.
        return gson.fromJson(reader, typeOfT)
    }

    @JvmStatic
    fun toJson(obj: Any?): String {
        // On any failure the result is an empty string, which is not valid JSON, so callers can
        // tell it apart from the text "null".
        return try {
            toJsonThrowEx(obj)
        } catch (t: Throwable) {
            t.printStackTrace()
            ""
        }
    }

    @Throws(Exception::class)
    @JvmStatic
    fun toJsonThrowEx(obj: Any?): String {
        // A null obj serializes to the four-character text "null".
        return gson.toJson(obj)
    }

    @JvmStatic
    @Deprecated("User toJson", ReplaceWith("toJson(obj)"))
    fun toJsonString(obj: Any?): String {
        return toJson(obj)
    }

    @JvmStatic
    @Deprecated("User toJson", ReplaceWith("fromJsonString(json,typeOfT)"))
    fun <T> fromJsonString(json: String, typeOfT: Type): T? {
        // Delegates to the Type-based fromJson, so only syntax errors are turned into null.
        return fromJson(json, typeOfT)
    }
}
