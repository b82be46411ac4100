/*
 * Builds a POI by hand from a JSON object. Each scalar key is copied through its setter only when
 * present and not JSON null, so absent fields keep whatever a new POI holds. The per-day opening
 * and closing keys are gathered into a poiHours that is always attached. category_ids become
 * RealmInteger entries, and levels, links and photos are each parsed element by element with a
 * default Gson into RealmLists. A non-object input makes the first getAsJsonObject throw
 * IllegalStateException.
 */
package com.valtevo.lostoncampus.json.adapters;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.poiHours;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.poiLevel;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.poiLink;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.poiPhoto;
import com.valtevo.lostoncampus.Database.Models.Primitives.RealmInteger;

import io.realm.RealmList;

import java.lang.reflect.Type;

public class PoiDeserializer implements JsonDeserializer<POI> {

    @Override
    public POI deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        POI poi = new POI();

        // A key holding the wrong kind of value fails instead of being skipped: "id": "7" is
        // parsed to 7, but "id": "abc" makes getAsInt throw NumberFormatException and aborts the
        // whole POI.
        if (json.getAsJsonObject().has("id") && !json.getAsJsonObject().get("id").isJsonNull()) {
            poi.setId(json.getAsJsonObject().get("id").getAsInt());
        }
        // campus_id is the only id read as a long; parent_id and level_id go through getAsInt.
        if (json.getAsJsonObject().has("campus_id") && !json.getAsJsonObject().get("campus_id").isJsonNull()) {
            poi.setCampusId(json.getAsJsonObject().get("campus_id").getAsLong());
        }
        if (json.getAsJsonObject().has("parent_id") && !json.getAsJsonObject().get("parent_id").isJsonNull()) {
            poi.setParentId(json.getAsJsonObject().get("parent_id").getAsInt());
        }
        if (json.getAsJsonObject().has("level_id") && !json.getAsJsonObject().get("level_id").isJsonNull()) {
            poi.setLevelId(json.getAsJsonObject().get("level_id").getAsInt());
        }
        // Text fields use getAsString, which also accepts a JSON number, so "name": 12 is stored
        // as "12".
        if (json.getAsJsonObject().has("name") && !json.getAsJsonObject().get("name").isJsonNull()) {
            poi.setName(json.getAsJsonObject().get("name").getAsString());
        }
        if (json.getAsJsonObject().has("description") && !json.getAsJsonObject().get("description").isJsonNull()) {
            poi.setDescription(json.getAsJsonObject().get("description").getAsString());
        }
        if (json.getAsJsonObject().has("keywords") && !json.getAsJsonObject().get("keywords").isJsonNull()) {
            poi.setKeywords(json.getAsJsonObject().get("keywords").getAsString());
        }
        if (json.getAsJsonObject().has("phone_number") && !json.getAsJsonObject().get("phone_number").isJsonNull()) {
            // The phone is stored as a long, so a string value such as "0123" parses to 123, and
            // one containing dashes or spaces throws NumberFormatException.
            poi.setPhone(json.getAsJsonObject().get("phone_number").getAsLong());
        }
        if (json.getAsJsonObject().has("latitude") && !json.getAsJsonObject().get("latitude").isJsonNull()) {
            // getAsDouble parses strings too, so both 51.5 and "51.5" give the same latitude.
            poi.setLatitude(json.getAsJsonObject().get("latitude").getAsDouble());
        }
        if (json.getAsJsonObject().has("longitude") && !json.getAsJsonObject().get("longitude").isJsonNull()) {
            poi.setLongitude(json.getAsJsonObject().get("longitude").getAsDouble());
        }
        // Timestamps are copied as raw strings; no date parsing or format check happens here.
        if (json.getAsJsonObject().has("updated_at") && !json.getAsJsonObject().get("updated_at").isJsonNull()) {
            poi.setUpdatedAt(json.getAsJsonObject().get("updated_at").getAsString());
        }
        if (json.getAsJsonObject().has("deleted_at") && !json.getAsJsonObject().get("deleted_at").isJsonNull()) {
            poi.setDeletedAt(json.getAsJsonObject().get("deleted_at").getAsString());
        }

        // Created unconditionally, so the POI receives a poiHours even when the JSON has none of
        // the day keys; in that case every field of it keeps its default.
        poiHours hours = new poiHours();

        // Each opening and closing time is copied separately as a string, so a day with only an
        // opening key gets an open time and no close time.
        if (json.getAsJsonObject().has("monday_opening") && !json.getAsJsonObject().get("monday_opening").isJsonNull()) {
            hours.setMondayOpen(json.getAsJsonObject().get("monday_opening").getAsString());
        }
        if (json.getAsJsonObject().has("monday_closing") && !json.getAsJsonObject().get("monday_closing").isJsonNull()) {
            hours.setMondayClose(json.getAsJsonObject().get("monday_closing").getAsString());
        }
        if (json.getAsJsonObject().has("tuesday_opening") && !json.getAsJsonObject().get("tuesday_opening").isJsonNull()) {
            hours.setTuesdayOpen(json.getAsJsonObject().get("tuesday_opening").getAsString());
        }
        if (json.getAsJsonObject().has("tuesday_closing") && !json.getAsJsonObject().get("tuesday_closing").isJsonNull()) {
            hours.setTuesdayClose(json.getAsJsonObject().get("tuesday_closing").getAsString());
        }
        if (json.getAsJsonObject().has("wednesday_opening") && !json.getAsJsonObject().get("wednesday_opening").isJsonNull()) {
            hours.setWednesdayOpen(json.getAsJsonObject().get("wednesday_opening").getAsString());
        }
        if (json.getAsJsonObject().has("wednesday_closing") && !json.getAsJsonObject().get("wednesday_closing").isJsonNull()) {
            hours.setWednesdayClose(json.getAsJsonObject().get("wednesday_closing").getAsString());
        }
        if (json.getAsJsonObject().has("thursday_opening") && !json.getAsJsonObject().get("thursday_opening").isJsonNull()) {
            hours.setThursdayOpen(json.getAsJsonObject().get("thursday_opening").getAsString());
        }
        if (json.getAsJsonObject().has("thursday_closing") && !json.getAsJsonObject().get("thursday_closing").isJsonNull()) {
            hours.setThursdayClose(json.getAsJsonObject().get("thursday_closing").getAsString());
        }
        if (json.getAsJsonObject().has("friday_opening") && !json.getAsJsonObject().get("friday_opening").isJsonNull()) {
            hours.setFridayOpen(json.getAsJsonObject().get("friday_opening").getAsString());
        }
        if (json.getAsJsonObject().has("friday_closing") && !json.getAsJsonObject().get("friday_closing").isJsonNull()) {
            hours.setFridayClose(json.getAsJsonObject().get("friday_closing").getAsString());
        }
        if (json.getAsJsonObject().has("saturday_opening") && !json.getAsJsonObject().get("saturday_opening").isJsonNull()) {
            hours.setSaturdayOpen(json.getAsJsonObject().get("saturday_opening").getAsString());
        }
        if (json.getAsJsonObject().has("saturday_closing") && !json.getAsJsonObject().get("saturday_closing").isJsonNull()) {
            hours.setSaturdayClose(json.getAsJsonObject().get("saturday_closing").getAsString());
        }
        if (json.getAsJsonObject().has("sunday_opening") && !json.getAsJsonObject().get("sunday_opening").isJsonNull()) {
            hours.setSundayOpen(json.getAsJsonObject().get("sunday_opening").getAsString());
        }
        if (json.getAsJsonObject().has("sunday_closing") && !json.getAsJsonObject().get("sunday_closing").isJsonNull()) {
            hours.setSundayClose(json.getAsJsonObject().get("sunday_closing").getAsString());
        }

        // Attached only after all fourteen day keys have been checked.
        poi.setHours(hours);

        // getAsJsonArray throws IllegalStateException if the value is not an array. An empty array
        // still sets an empty list, while an absent or null key leaves setCategoryIds uncalled.
        if (json.getAsJsonObject().has("category_ids") && !json.getAsJsonObject().get("category_ids").isJsonNull()) {
            JsonArray category_ids = json.getAsJsonObject().get("category_ids").getAsJsonArray();

            RealmList<RealmInteger> cats = new RealmList<>();
            for (int i = 0; i < category_ids.size(); i++) {

                RealmInteger realmInt = new RealmInteger();
                realmInt.setValue(category_ids.get(i).getAsInt());
                // The name is the decimal text of the stored value, so [3, 17] gives entries (3,
                // "3") and (17, "17").
                realmInt.setName(String.valueOf(realmInt.getValue()));
                cats.add(realmInt);
            }

            poi.setCategoryIds(cats);
        }

        // Each level goes through a new default Gson, one per element, which maps poiLevel fields
        // by name and applies none of the adapters in this package.
        if (json.getAsJsonObject().has("levels") && !json.getAsJsonObject().get("levels").isJsonNull()) {
            JsonArray lvls = json.getAsJsonObject().get("levels").getAsJsonArray();

            RealmList<poiLevel> levels = new RealmList<>();
            for (int i = 0; i < lvls.size(); i++) {

                levels.add(new Gson().fromJson(lvls.get(i), poiLevel.class));
            }

            poi.setLevels(levels);
        }

        // Links are parsed the same way as levels: the key must hold an array, and each element is
        // read by its own default Gson.
        if (json.getAsJsonObject().has("links") && !json.getAsJsonObject().get("links").isJsonNull()) {
            JsonArray lnks = json.getAsJsonObject().get("links").getAsJsonArray();

            RealmList<poiLink> links = new RealmList<>();
            for (int i = 0; i < lnks.size(); i++) {
                links.add(new Gson().fromJson(lnks.get(i), poiLink.class));
            }

            poi.setLinks(links);
        }

        // Photos follow the same rule: an absent or null key leaves the photo list unset, and an
        // empty array sets an empty list.
        if (json.getAsJsonObject().has("photos") && !json.getAsJsonObject().get("photos").isJsonNull()) {
            JsonArray pos = json.getAsJsonObject().get("photos").getAsJsonArray();

            RealmList<poiPhoto> photos = new RealmList<>();
            for (int i = 0; i < pos.size(); i++) {
                photos.add(new Gson().fromJson(pos.get(i), poiPhoto.class));
            }

            poi.setPhotos(photos);
        }

        // Lists whose keys were absent or null keep whatever the new POI held for them.
        return poi;
    }


}
