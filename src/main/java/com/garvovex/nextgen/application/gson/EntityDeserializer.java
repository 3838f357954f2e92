/*
 * Lets Gson build Entity objects by handing each JSON element to Entity.buildEntity as an org.json
 * JSONObject.
 */
package com.garvovex.nextgen.application.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.garvovex.nextgen.data.model.Entity;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class EntityDeserializer implements JsonDeserializer<Entity> {

    @Override
    public Entity deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context)
            throws JsonParseException {

        try {
            // The element is printed back to JSON text and reparsed because buildEntity takes an
            // org.json object; an element that is not a JSON object fails this parse.
            return Entity.buildEntity(new JSONObject(jsonElement.toString()));
        } catch (JSONException e) {
            Timber.e(e, "Failed to de-serialize Entity.");
            // Wrapping the failure in JsonParseException lets it propagate out of Gson's fromJson.
            throw new JsonParseException(e);
        }
    }
}
