/*
 * Reads and writes a field by name through reflection, searching the object's class and then each
 * superclass, and makes the field accessible.
 */
package com.zenvevia.yzd.utils;

import java.lang.reflect.Field;

public class ReflectHelper {

    /**
     * 读取对象（含父类中声明的）私有字段，失败返回null
     */
    public static <T> T getField(Object object, String name, Class<T> type) {
        try {
            // A missing field, a failed access or a value of another type all end here as null
            // after logging.
            return type.cast(findField(object, name).get(object));
        } catch (Exception e) {
            LogHelper.d(e);
            return null;
        }
    }

    public static void setField(Object object, String name, Object value) {
        try {
            findField(object, name).set(object, value);
        } catch (Exception e) {
            // Failures are only logged, so the caller cannot tell that the write did not happen.
            LogHelper.d(e);
        }
    }

    private static Field findField(Object object, String name) throws NoSuchFieldException {
        // Stops at the first class up the chain that declares the name, so a subclass field hides
        // a parent's field of the same name.
        for (Class<?> cls = object.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignore) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
