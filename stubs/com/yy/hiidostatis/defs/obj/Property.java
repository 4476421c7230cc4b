// Stand-in for the YY Hiido statistics SDK's event properties (com.yy.hiidostatis.defs.obj.Property),
// which no registry serves: key/value pairs sent with an event.
package com.yy.hiidostatis.defs.obj;

import java.util.LinkedHashMap;
import java.util.Map;

public class Property {
    private final Map<String, String> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
