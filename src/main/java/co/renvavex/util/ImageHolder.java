/*
 * Holds a public, mutable static array of image stores and a method that assembles a JSON entry
 * for a tag icon with its search keywords.
 */
package co.renvavex.util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageHolder {

    public static String [] IMAGE_STORES = {""};


    public ArrayList<JSONObject> getAllImages() throws JSONException {

        JSONArray jsonArr = new JSONArray();

        JSONObject tagIcon = new JSONObject();
        tagIcon.put("name", "tag_icon");
        tagIcon.put("tags", "business tag price label");

        return null;
    }


}
