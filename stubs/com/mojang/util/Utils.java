// Stand-in for the game launcher's reflection helper (com.mojang.util.Utils), which no registry
// serves.
package com.mojang.util;

import java.lang.reflect.Field;

public class Utils {
    /**
     * Finds a field declared by the class or by one of its superclasses, whatever its access.
     */
    public static Field getDeclaredFieldRecursive(Class<?> clazz, String name) throws NoSuchFieldException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
