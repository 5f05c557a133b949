/*
 * Gson adapter installed through FACTORY. It reads and writes ResultData as an object of code,
 * message and data, and passes data through the JsonElement adapter unchanged.
 */
package com.dramerix.camadvisor.util;

import com.dramerix.camadvisor.http.ResultData;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads the reply envelope {"code", "message", "data"}. code may come as a string or a number;
 * data is kept as a JsonElement. Other keys are skipped.
 */
public class ResultDataAdapter extends TypeAdapter<ResultData> {

    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // Returning null for any other type tells Gson to try the next factory.
            if (type.getRawType() != ResultData.class) {
                return null;
            }
            // The JsonElement adapter comes from the same Gson instance that requested this
            // adapter.
            return (TypeAdapter<T>) new ResultDataAdapter(gson.getAdapter(JsonElement.class));
        }
    };

    private final TypeAdapter<JsonElement> elementAdapter;

    /**
     * Private, so instances come only from FACTORY.
     */
    private ResultDataAdapter(TypeAdapter<JsonElement> elementAdapter) {
        this.elementAdapter = elementAdapter;
    }

    @Override
    public void write(JsonWriter out, ResultData value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // JsonWriter writes a null code or message as JSON null.
        out.name("code").value(value.code);
        out.name("message").value(value.message);
        out.name("data");
        elementAdapter.write(out, value.data);
        out.endObject();
    }

    @Override
    public ResultData read(JsonReader in) throws IOException {
        // A JSON null envelope becomes a null ResultData, so callers must check for null before
        // calling isSuccess.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        ResultData result = new ResultData();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            // data is read whatever its type; a JSON null becomes JsonNull, not Java null.
            if ("data".equals(name)) {
                result.data = elementAdapter.read(in);
            } else if (("code".equals(name) || "message".equals(name)) && in.peek() != JsonToken.NULL) {
                String text = in.nextString();
                if ("code".equals(name)) {
                    result.code = text;
                } else {
                    result.message = text;
                }
            } else {
                // Unknown keys are skipped whatever their value type, so extra fields from the
                // server do not break parsing.
                in.skipValue();
            }
        }
        in.endObject();
        return result;
    }
}
