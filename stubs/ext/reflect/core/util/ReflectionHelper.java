// Stand-in for an in-house reflection helper (ext.reflect.core.util.ReflectionHelper) that no
// registry serves: reads and writes fields and calls methods of an object by name, whatever their
// access, looking in its class and superclasses. Only the members the launcher calls.
package ext.reflect.core.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionHelper {

    public Target of(Object target) {
        return new Target(target);
    }

    public static class Target {
        private final Object target;

        Target(Object target) {
            this.target = target;
        }

        public Reader reader() {
            return new Reader(this);
        }

        public Writer writer() {
            return new Writer(this);
        }

        public Methods methods() {
            return new Methods(this);
        }

        Field field(String name) throws NoSuchFieldException {
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Field field = c.getDeclaredField(name);
                    field.setAccessible(true);
                    return field;
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
            throw new NoSuchFieldException(name);
        }
    }

    public static class Reader {
        private final Target target;

        Reader(Target target) {
            this.target = target;
        }

        public Object read(String name) throws Exception {
            return target.field(name).get(target.target);
        }
    }

    public static class Writer {
        private final Target target;

        Writer(Target target) {
            this.target = target;
        }

        public FieldWriter field(String name) throws Exception {
            return new FieldWriter(target.field(name), target.target);
        }
    }

    public static class FieldWriter {
        private final Field field;
        private final Object owner;

        FieldWriter(Field field, Object owner) {
            this.field = field;
            this.owner = owner;
        }

        public void write(Object value) throws Exception {
            field.set(owner, value);
        }
    }

    public static class Methods {
        private final Target target;

        Methods(Target target) {
            this.target = target;
        }

        public MethodCall method(String name) {
            return new MethodCall(target.target, name);
        }
    }

    /** A call by name: the first method of that name whose parameters take the arguments. */
    public static class MethodCall {
        private final Object owner;
        private final String name;

        MethodCall(Object owner, String name) {
            this.owner = owner;
            this.name = name;
        }

        public Object invoke(Object... args) throws Exception {
            for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getName().equals(name) && accepts(m.getParameterTypes(), args)) {
                        m.setAccessible(true);
                        return m.invoke(owner, args);
                    }
                }
            }
            throw new NoSuchMethodException(name);
        }

        private static boolean accepts(Class<?>[] types, Object[] args) {
            if (types.length != args.length) {
                return false;
            }
            for (int i = 0; i < types.length; i++) {
                if (args[i] != null && !types[i].isPrimitive() && !types[i].isInstance(args[i])) {
                    return false;
                }
            }
            return true;
        }
    }
}
