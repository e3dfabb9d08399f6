/*
 * Retrofit converter that reads the whole body as text and, when it is a JSON object whose "code"
 * is neither 200 nor 412, replaces it with a JSON object holding only that code and "message"
 * before the Gson adapter parses it. Codes 400 and 500 also clear the stored user and post
 * EnabledEvent(false) on the default EventBus. Bodies that are empty or not JSON objects go to the
 * adapter unchanged.
 */
package com.calneria.nordarix.net.gsonConverter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.calneria.nordarix.event.EnabledEvent;
import com.calneria.nordarix.util.UserManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

/**
 * 响应体转换器
 */
final class MyGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private static final String TAG = "MyGsonResponseBodyConverter";

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    MyGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // string() consumes the body, so the text is parsed again below from an in-memory stream.
        String response = value.string();
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // optInt yields 0 when "code" is missing or not numeric, so such a body is treated
                // as an error and becomes {"code":0,"message":...}.
                int code = jsonObject.optInt("code");
                String message = jsonObject.optString("message");
                if (code != 200 && code != 412) {
                    if(code == 400 || code==500){
                        UserManager.getInstance().clearUser();
                        EventBus.getDefault().post(new EnabledEvent(false));
                    }
                    //重新封装错误信息
                    Map<String, Object> map = new HashMap<>();
                    map.put("code", code);
                    map.put("message", message);
                    JSONObject transJsonObject = new JSONObject(map);
                    response = transJsonObject.toString();
                }
            } catch (JSONException e) {
                // A body that is not a JSON object falls through here and is parsed unchanged.
                e.printStackTrace();
            }
        }

        ByteArrayInputStream inputStream = new ByteArrayInputStream(response.getBytes());
        InputStreamReader reader = new InputStreamReader(inputStream);
        JsonReader jsonReader = gson.newJsonReader(reader);
        try {
            return adapter.read(jsonReader);
        } finally {
            // Closing in finally releases the body even when the adapter throws.
            value.close();
        }
    }
}
