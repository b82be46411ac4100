/*
 * Converts the links part of a comment list response into a CommentMetaPaginationLinks, logging
 * the raw JSON first. A JSON array gives links with next and previous set to null, while a JSON
 * object copies each of those two strings only when its key is present and not JSON null.
 */
package com.valtevo.lostoncampus.json.adapters;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valtevo.lostoncampus.Database.Models.UZoo.CommentMetaPaginationLinks;

import java.lang.reflect.Type;

import timber.log.Timber;

public class CommentLinksDeserializer implements JsonDeserializer<CommentMetaPaginationLinks> {

    @Override
    public CommentMetaPaginationLinks deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        CommentMetaPaginationLinks paginationLinks = new CommentMetaPaginationLinks();
        Timber.tag("Retrofit").i("Meta Link: " + json.toString());
        // An array, such as an empty [], holds no links, so both fields are set to null.
        if (json instanceof JsonArray) {
            paginationLinks.setNext(null);
            paginationLinks.setPrevious(null);

        } else if (json instanceof JsonObject) {

            JsonObject jsonObject = json.getAsJsonObject();

            if (jsonObject.has("next") && !jsonObject.get("next").isJsonNull()) {
                paginationLinks.setNext(jsonObject.get("next").getAsString());
            }

            if (jsonObject.has("previous") && !jsonObject.get("previous").isJsonNull()) {
                paginationLinks.setPrevious(jsonObject.get("previous").getAsString());
            }
        }

        // Any other element kind, such as a bare primitive, falls through and returns the links
        // with nothing set.
        return paginationLinks;
    }
}
