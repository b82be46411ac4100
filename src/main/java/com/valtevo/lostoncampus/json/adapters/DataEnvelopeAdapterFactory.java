/*
 * Unwraps response envelopes: each value is first read as a JSON tree, and when that tree is an
 * object with a data key, only the inner element is handed to the delegate. CommentList is the
 * exception and is parsed from the whole object. Writing goes straight to the delegate, so no
 * envelope is added on output.
 */
package com.valtevo.lostoncampus.json.adapters;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.valtevo.lostoncampus.Database.Models.UZoo.CommentList;

import java.io.IOException;

public class DataEnvelopeAdapterFactory implements TypeAdapterFactory {

    public <T> TypeAdapter<T> create(Gson gson, final TypeToken<T> type) {

        // The delegate is the adapter Gson would use if this factory were skipped, so read never
        // calls back into itself.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

        return new TypeAdapter<T>() {

            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            public T read(JsonReader in) throws IOException {

                JsonElement jsonElement = elementAdapter.read(in);
                if (jsonElement.isJsonObject()) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();

                    if (jsonObject.has("data")) {

                        // This compares Type references, so only CommentList itself keeps the
                        // envelope. Since create wraps any type it is asked for, a nested object
                        // with a data key is unwrapped too.
                        if (type.getType() != new TypeToken<CommentList>(){}.getType()){
                            jsonElement = jsonObject.get("data");
                        }
                    }
                }

                return delegate.fromJsonTree(jsonElement);
            }

        }.nullSafe();
    }
}
