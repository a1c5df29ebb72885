// Stand-in for react-native-firebase 5.x's BundleJSONConverter (RNFB 5.x needs firebase-config,
// which no registry serves): converts a Bundle to JSON, and refuses what JSON can't hold.
package io.invertase.firebase.messaging;

import android.os.Bundle;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BundleJSONConverter {
  public static JSONObject convertToJSON(Bundle bundle) throws JSONException {
    JSONObject json = new JSONObject();
    for (String key : bundle.keySet()) {
      json.put(key, toJSONValue(bundle.get(key)));
    }
    return json;
  }

  private static Object toJSONValue(Object value) throws JSONException {
    if (value == null) return JSONObject.NULL;
    if (value instanceof Bundle) return convertToJSON((Bundle) value);
    if (value instanceof String || value instanceof Number || value instanceof Boolean) return value;
    if (value instanceof List || value.getClass().isArray()) {
      JSONArray array = value instanceof List ? new JSONArray() : new JSONArray(value);
      if (value instanceof List) {
        for (Object item : (List<?>) value) array.put(toJSONValue(item));
      }
      return array;
    }
    throw new IllegalArgumentException("Unsupported type: " + value.getClass());
  }
}
