/*
 * Converts a response body into T. The target type comes from the constructor argument or, when
 * neither was given, from a subclass's generic superclass, and it is cached in the type field for
 * later calls. Classes marked with the TypeAdapter annotation are parsed by a Gson built from the
 * factory the annotation names. String, JSONObject and JSONArray get the raw body text, and
 * ResponseResult of Void is read as a SimpleResponse and then converted. Every other type falls
 * through to JSONUtils.
 */
package com.seldatra.android.network.okhttp.convert;

import com.google.gson.Gson;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.seldatra.android.common.util.JSONUtils;
import com.seldatra.android.network.ResponseResult;
import com.seldatra.android.network.annotation.TypeAdapter;
import com.seldatra.android.network.result.SimpleResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonConvert<T> implements IConverter<T> {
    private Type type;
    private Class<T> clazz;

    public JsonConvert(Type type) {
        this.type = type;
    }

    public JsonConvert(Class<T> clazz) {
        this.clazz = clazz;
    }


    @SuppressWarnings("unchecked")
    @Override
    public T convertResponse(final Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) return null;
        T result = null;
        // A Class given to the constructor is parsed like a Type below.
        if (type == null) {
            if(clazz != null) {
                type = clazz;
            } else {
                // 从子类的泛型父类中取出实际类型参数
                Type genType = getClass().getGenericSuperclass();
                // With neither argument given, a subclass declaration has to fix T, since the
                // first type argument of its generic superclass is read here.
                type = ((ParameterizedType) genType).getActualTypeArguments()[0];
            }
        }

        // try-with-resources closes the reader, and with it the body's char stream, on every path
        // including the early returns.
        try (JsonReader jsonReader = new JsonReader(body.charStream())) {
            if (type instanceof Class) {
                if (((Class) type).isAnnotationPresent(TypeAdapter.class)) {
                    // Annotated classes return here without the String and JSON special cases.
                    return getTypeAdapterGson((Class) type).<T>fromJson(jsonReader, type);
                }
                // parseClass reads body.string() instead of the JsonReader, and it returns null
                // for other classes so they reach the generic parse below.
                result = parseClass(response, (Class<?>) type);
            }
            // A plain Class is never a ParameterizedType, so this branch only runs for generic
            // types such as ResponseResult<Foo>.
            if (result == null && type instanceof ParameterizedType) {
                Class clazz = (Class) ((ParameterizedType) type).getRawType();
                if (clazz.isAnnotationPresent(TypeAdapter.class)) {
                    result = getTypeAdapterGson(clazz).<T>fromJson(jsonReader, type);
                } else {
                    result = parseParameterizedType(jsonReader, (ParameterizedType) type);
                }
            }

            if (result != null) return result;

            // This is the generic parse for every type the checks above left unhandled, including
            // ordinary classes.
            return JSONUtils.fromJson(jsonReader, type);
        }
    }


    /**
     * 非泛型的Class，单独处理
     */
    @SuppressWarnings("unchecked")
    private T parseClass(Response response, Class<?> rawType) throws Exception {
        if (rawType == null || response.body() == null) return null;
        T result = null;
        // Each branch consumes the whole body as text; an empty or malformed body makes the
        // JSONObject or JSONArray constructor throw JSONException.
        if (rawType == String.class) result = (T) response.body().string();
        else if (rawType == JSONObject.class) result = (T) new JSONObject(response.body().string());
        else if (rawType == JSONArray.class) result = (T) new JSONArray(response.body().string());
        return result;
    }

    /** 解析泛型参数 */
    private T parseParameterizedType(JsonReader jsonReader, ParameterizedType type) {
        if (type == null) {
            return null;
        }
        Type rawType = type.getRawType();                //泛型的实际类型
        // Any generic type other than ResponseResult goes straight to JSONUtils.
        if(rawType != ResponseResult.class) {
            return JSONUtils.fromJson(jsonReader, type);
        }
        Type typeArgument = type.getActualTypeArguments()[0];  //泛型的参数
        // For ResponseResult<Void> the body is read as SimpleResponse and turned into a
        // ResponseResult with toResponseResult; a null parse gives null.
        if (typeArgument == Void.class) {
            SimpleResponse simpleResponse = JSONUtils.fromJson(jsonReader, SimpleResponse.class);
            if (simpleResponse == null) {
                return null;
            }
            return (T) simpleResponse.toResponseResult();
        } else {
            return JSONUtils.fromJson(jsonReader, type);
        }
    }

    private Gson getTypeAdapterGson(Class<?> type) {
        try {

            TypeAdapter typeAdapter = type.getAnnotation(TypeAdapter.class);

            if (typeAdapter != null) {
                // The factory class named in the annotation is created through its no-arg
                // constructor. A value that isn't a TypeAdapterFactory, or a failed instantiation
                // (after its stack trace is printed), leads to the null below.
                Object factory = typeAdapter.value().newInstance();
                if (factory instanceof TypeAdapterFactory) {
                    return JSONUtils.newGson((TypeAdapterFactory) factory);
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        return null;
    }
}
