// Stand-in for the app's own server (see LocalServer): a JSON object being built.
package localserver;

import java.util.LinkedHashMap;

public class Json extends LinkedHashMap<String, Object> {

    Json with(String key, Object value) {
        put(key, value);
        return this;
    }
}
