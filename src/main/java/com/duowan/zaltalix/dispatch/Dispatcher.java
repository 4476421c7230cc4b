/*
 * Maps handler names to Handler2 objects and routes a string array to the handler named by its
 * first element, passing on the remaining elements. createHandler wraps a whole dispatcher as one
 * handler, so dispatchers can be nested under a single name.
 */
package com.duowan.zaltalix.dispatch;

import java.util.Map;
import java.util.TreeMap;

public class Dispatcher {
    
    /**
     * A TreeMap keyed by name, so each name holds one handler.
     */
    private Map<String, Handler2> handlers = new TreeMap<String, Handler2>();
    
    public static String[] join(String header, String[] strings) {
        // Puts header in front of the array; join("a", ["b"]) gives ["a","b"].
        return org.apache.commons.lang3.ArrayUtils.add(strings, 0, header);
    }
    
    public static Dispatcher create() {
        return new Dispatcher();
    }
    
    public Dispatcher register(Handler2 h) {
        // A handler with the same name is replaced and told so through onRemoved.
        Handler2 removeH = handlers.put(h.name, h);
        if (removeH != null) {
            removeH.onRemoved();
        }
        return this;
    }
    
    public Dispatcher unregister(String name) {
        Handler2 h = handlers.remove(name);
        if (h != null) {
            h.onRemoved();
        }
        return this;
    }
    
    public Handler2 createHandler(String name, int count) {
        return new Handler2(name, count) {
            
            @Override
            public void handle(String... args) {
                dispatchQuietly(args);
            }
            
            @Override
            public void onRemoved() {
                com.a.a.b_2.a("onRemoved");
            }
        };
    }
    
    /**
     * Throws for an unknown name. It returns null for an empty array or too few arguments, such as
     * ["getPref"] when getPref needs 1.
     */
    public String[] dispatch(String... args) {
        if (args.length > 0) {
            Handler2 h = handlers.get(args[0]);
            
            if (h == null) {
                throw new RuntimeException("have no handler " + args[0]);
            }
            
            // args[0] is the handler name, the rest are passed on only when enough are present
            if (args.length > h.argCount) {
                return h.invoke(org.apache.commons.lang3.ArrayUtils.subarray(args, 1, args.length));
            }
        }
        
        return null;
    }
    
    public String[] dispatchQuietly(String... args) {
        String[] result = null;
        try {
            // Any exception, including one for an unknown name, yields null instead.
            result = dispatch(args);
        } catch (Exception e) {
        }
        
        return result;
    }
    
}
