/*
 * Reads fields by reflection and falls back to a default value when a read fails. getValue finds
 * the field on the object's runtime class with getField, which walks up the hierarchy through
 * searchField. It then reads the field with the getter that matches its type. The clazz argument
 * only picks the default: the given defaultVal if it is non-null, otherwise zero for a primitive
 * class and null for anything else.
 */
package com.alibaba.android.dingtalk.extension.apt;

import com.alibaba.dingtalk.bundle.util.BundleUtils;

import java.lang.reflect.Field;

public class ReflectUtil {
    private final static String TAG = "ReflectUtil";

    /**
     * Example: getValue(int.class, obj, "count") with no such field finds a null field and returns
     * 0.
     */
    public static Object getValue(Class clazz, Object object, String name) {
        return getValue(clazz, object, getField(object, name), null);
    }

    public static Object getValue(Class clazz, Object object, Field field, Object defaultVal) {
        if (null != field) {
            Class type = field.getType();
            try {
                // The primitive getters return boxed values. Any failure is logged, and the
                // default is returned in its place.
                if (boolean.class == type) {
                    return field.getBoolean(object);
                } else if (char.class == type) {
                    return field.getChar(object);
                } else if (byte.class == type) {
                    return field.getByte(object);
                } else if (short.class == type) {
                    return field.getShort(object);
                } else if (int.class == type) {
                    return field.getInt(object);
                } else if (long.class == type) {
                    return field.getLong(object);
                } else if (float.class == type) {
                    return field.getFloat(object);
                } else if (double.class == type) {
                    return field.getDouble(object);
                } else {
                    return field.get(object);
                }
            } catch (Throwable throwable) {
                BundleUtils.log("getValue failure" + throwable);
            }
        }

        if (null == defaultVal) {
            return defaultValue(clazz);
        } else {
            return defaultVal;
        }
    }

    public static Field getField(Object object, String name) {
        if (null == object) {
            return null;
        }

        return getField(object.getClass(), name);
    }

    /**
     * Turns the exception from searchField into a logged null, so callers test for null instead of
     * catching.
     */
    public static Field getField(Class clazz, String name) {
        try {
            return searchField(clazz, name);
        } catch (Throwable throwable) {
            // ignore it
            BundleUtils.log("getField failure : " + throwable);
            return null;
        }
    }

    /**
     * Null class or empty name throws IllegalArgumentException. Otherwise each class is tried
     * first with getField, which also finds inherited public fields, then with getDeclaredField.
     * On a miss the search moves to the superclass, and a field found at any level is returned.
     */
    public static Field searchField(Class clazz, String name) {
        if (null == clazz) {
            throw new IllegalArgumentException("class is null pointer");
        }
        if (null == name || 0 == name.length()) {
            throw new IllegalArgumentException("invalid field name");
        }

        Field field = null;
        NoSuchFieldException exception = null;
        Class current = clazz;
        // walk up the class hierarchy until the field is found
        while (null == field && null != current) {
            try {
                try {
                    field = current.getField(name);
                } catch (NoSuchFieldException e1) {
                    field = current.getDeclaredField(name);
                }
            } catch (NoSuchFieldException e2) {
                current = current.getSuperclass();
                // Keeps the last miss, which comes from the topmost class searched, so that it can
                // be rethrown once the hierarchy runs out.
                exception = e2;
            }
        }

        if (null != field) {
            try {
                // The field is returned even if making it accessible fails; the failure is only
                // logged.
                field.setAccessible(true);
            } catch (Throwable throwable) {
                // ignore it
                BundleUtils.log("find field " + name + " in class success, but set it accssible failure: " + throwable);
            }
            return field;
        }

        BundleUtils.log("can't find field " + name + " in class " + clazz);
        // Rethrows the checked NoSuchFieldException unchecked. The throw keyword only satisfies
        // the compiler, because sneakyThrow never returns.
        throw sneakyThrow(exception);
    }

    /**
     * Gives zero of the matching primitive type, and null for void, char and every reference type.
     */
    private static Object defaultValue(Class clazz) {
        if (void.class == clazz) {
            return null;
        } else if (boolean.class == clazz) {
            return Boolean.FALSE;
        } else if (byte.class == clazz) {
            return (byte) 0;
        } else if (short.class == clazz) {
            return (short) 0;
        } else if (int.class == clazz) {
            return 0;
        } else if (long.class == clazz) {
            return (long) 0;
        } else if (float.class == clazz) {
            return (float) 0;
        } else if (double.class == clazz) {
            return (double) 0;
        }
        return null;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so T is inferred as RuntimeException at the call site, and the
        // checked exception passes without a throws clause.
        throw (T) thrown;
    }
}
