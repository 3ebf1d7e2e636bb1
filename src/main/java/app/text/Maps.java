/*
 * Creates an empty HashMap with key and value types inferred from the call site.
 */
package app.text;

import java.util.HashMap;

public class Maps {

    public static <K,V> HashMap<K,V> newHashMap(){
        return new HashMap<>();
    }
}
