/*
 * Turns an Entity into the JSON shape {objnam, objtyp, params} for Gson, skipping an empty name or
 * type and any null parameter values.
 */
package com.garvovex.nextgen.application.gson;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.garvovex.nextgen.data.model.Entity;

import java.lang.reflect.Type;
import java.util.Map;

public class EntitySerializer implements JsonSerializer<Entity> {

    @Override
    public JsonElement serialize(Entity entity, Type type, JsonSerializationContext context) {

        JsonObject jsonEntity = new JsonObject();

        // TextUtils.isEmpty treats null and "" alike, so either one leaves the key out.
        if (!TextUtils.isEmpty(entity.getObjectName())) {
            jsonEntity.add("objnam", new JsonPrimitive(entity.getObjectName()));
        }

        if (!TextUtils.isEmpty(entity.getObjectType())) {
            jsonEntity.add("objtyp", new JsonPrimitive(entity.getObjectType()));
        }

        JsonObject jsonParams = new JsonObject();
        Log.i("devoloTest", "params" + jsonParams);
        // Every non-null value is written as a JSON string via toString, so an Integer 5 becomes
        // "5" and true becomes "true"; entries with null values are omitted.
        for (Map.Entry<String, Object> param : entity.getParams().entrySet()) {
            String key = param.getKey();
            Object value = param.getValue();
            if (param.getValue() != null) {
                Log.i("devoloTest", "key" + key);
                Log.i("devoloTest", "value" + value);
                jsonParams.add(key, new JsonPrimitive(value.toString()));
            }

        }

        // params is always added, as an empty object when the entity has no non-null parameters.
        jsonEntity.add("params", jsonParams);

        return jsonEntity;
    }
}
