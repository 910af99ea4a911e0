// Stand-in for the host application's class: reads parsed JSON maps.
package org.jkiss.dbeaver.model.data.json;

import java.util.List;
import java.util.Map;

import org.jkiss.utils.CommonUtils;

/**
 * Typed reads from a map parsed from JSON.
 */
public class JSONUtils {

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> getObjectList(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value instanceof List ? (List<Map<String, Object>>) value : List.of();
    }

    public static boolean getBoolean(Map<String, Object> map, String key) {
        return CommonUtils.toBoolean(map.get(key));
    }
}
