/*
 * Handles response types that are not ResponseResult. For 2xx and 304 responses, the body is
 * parsed into T and wrapped in a new ResponseResult. Its code and message come from public fields
 * of T annotated ResultMapping("code") and ResultMapping("message"). Other responses go straight
 * to onError.
 */
package com.seldatra.android.network.okhttp.response;

import android.util.Pair;

import com.seldatra.android.network.RequestCallback;
import com.seldatra.android.network.ResponseResult;
import com.seldatra.android.network.annotation.ResultMapping;

import java.lang.reflect.Field;

import okhttp3.Request;
import okhttp3.Response;

public class JsonNSCallback<T> extends JsonCallback<T> {

    JsonNSCallback(RequestCallback callback) {
        super(callback);
    }

    @Override
    public void processResponse(Request request, Response response) {
        if(response.isSuccessful() || response.code() == 304){
            try {
                T resultJson = converter.convertResponse(response);

                onSuccess(request, response, wrapResult(resultJson, response));
            } catch (Throwable ex) {
                onError(request, response, ex);
            }
        }else{
            onError(request, response, null);
        }
    }

    private ResponseResult<T> wrapResult(T resultJson, Response response) {
        ResponseResult<T> r = new ResponseResult<>();
        if(resultJson != null){
            Pair<Integer, String> mapping = getMapping(resultJson);
            // A missing code field defaults to CODE_OK. A body whose annotated int field holds
            // -1401 yields code -1401, which onSuccess then judges with isOK or asOK.
            r.setCodeMsg(mapping.first != null ? mapping.first : ResponseResult.CODE_OK, mapping.second);
            r.setData(resultJson);
        }else{
            // A null parse result takes the HTTP code and reason phrase, for example 304 for a
            // revalidated response.
            r.setCodeMsg(response.code(), response.message());
        }
        return r;
    }

    private Pair<Integer, String> getMapping(T t) {
        // getFields returns public fields only, inherited ones included, so annotated private
        // fields are never read.
        Field fields[] = t.getClass().getFields();
        Integer code = null;
        String message = null;
        for (Field field : fields) {
            if(field.isAnnotationPresent(ResultMapping.class)){
                try {
                    field.setAccessible(true);
                    ResultMapping rm = field.getAnnotation(ResultMapping.class);
                    // Only a field of primitive type int is accepted for code, so an Integer field
                    // is skipped.
                    if("code".equals(rm.value()) && (isClassType(field, int.class) || isClassType(field, int.class))){
                        code = field.getInt(t);
                    }else if("message".equals(rm.value()) && isClassType(field, String.class)){
                        message = (String) field.get(t);
                    }
                } catch (IllegalAccessException e) {
                    // An access failure is printed, and that field is skipped.
                    e.printStackTrace();
                }
            }
            // The scan stops once both values are set. A message field holding null does not count
            // as found, so the scan goes on.
            if(code != null && message != null){
                break;
            }
        }
        return new Pair<>(code, message);
    }

    private boolean isClassType(Field field, Class cls){
        return field.getType() == cls;
    }
}
