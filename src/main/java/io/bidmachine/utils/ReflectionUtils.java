/*
 * Reads fields by name through reflection and bypasses access checks. getField starts at the
 * object's runtime class and walks up the superclasses until a declared field is found.
 * getFieldChain follows a path of field names, reading each one from the previous result.
 */
package io.bidmachine.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Field;

public class ReflectionUtils {

    @Nullable
    public static Object getField(@NonNull Object object, @NonNull String fieldName) {
        return getFieldInHierarchy(object.getClass(), fieldName, object);
    }

    @Nullable
    public static Object getFieldInHierarchy(@NonNull Class<?> targetClass, @NonNull String fieldName, @Nullable Object object) {
        // Any failure, not only a missing field, moves the search up to the superclass; once
        // Object's null superclass is reached, null is returned.
        try {
            return readField(targetClass, fieldName, object);
        } catch (Throwable t) {
            Class<?> superClass = targetClass.getSuperclass();
            if (superClass == null) {
                return null;
            }
            return getFieldInHierarchy(superClass, fieldName, object);
        }
    }

    @Nullable
    public static Object getFieldChain(@NonNull Object object, @NonNull String[] fieldNames) {
        // An empty path returns null rather than the starting object.
        if (fieldNames.length == 0) {
            return null;
        }
        for (String fieldName : fieldNames) {
            object = getField(object, fieldName);
            // A null at any step ends the walk, so a field holding null looks the same as a
            // missing field.
            if (object == null) {
                return null;
            }
        }
        return object;
    }

    @Nullable
    public static Object readField(@NonNull Class<?> targetClass, @NonNull String fieldName, @Nullable Object object)
            throws NoSuchFieldException, IllegalAccessException, IllegalArgumentException, SecurityException {

        Field field = targetClass.getDeclaredField(fieldName);
        field.setAccessible(true);
        // With a null object only static fields can be read; an instance field throws here.
        return field.get(object);
    }
}
