/*
 * Base for named handlers. argCount is the fewest arguments, after the name, that a dispatcher
 * must have before it calls invoke. Subclasses override invoke to return values, or handle when
 * there is nothing to return; the default invoke calls handle and returns null.
 */
package com.duowan.zaltalix.dispatch;

public abstract class Handler2 {
    public String name;
    
    public int argCount;
    
    public Handler2(String name) {
        this(name, 0);
    }
    
    public Handler2(String name, int argCount) {
        super();
        this.name = name;
        this.argCount = argCount;
    }
    
    public String[] invoke(String... args) {
        handle(args);
        return null;
    }
    
    public void handle(String... args) {
        
    }
    
    public void onRemoved() {
        // By default prints a stack trace when a handler is replaced or unregistered.
        new Exception().printStackTrace();
    }
    
    public static int parseInt(String arg) {
        // Returns 0 for null or text that isn't a number.
        return org.apache.commons.lang3.math.NumberUtils.toInt(arg);
    }
    
    public static String[] toStrings(Object... objs) {
        String[] res = new String[objs.length];
        for (int i = 0; i < res.length; ++i) {
            if (objs[i] == null) {
                res[i] = "";
            } else {
                res[i] = String.valueOf(objs[i]);
            }
        }
        return res;
    }
    
}
