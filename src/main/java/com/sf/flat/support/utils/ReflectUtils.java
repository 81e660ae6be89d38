package com.sf.flat.support.utils;

import java.lang.reflect.Field;

public class ReflectUtils {
    /**
     * 读取对象的字段(含父类), 不存在时返回null
     */
    public static Object getObjecField(Object obj, String name) {
        if (obj == null) return null;
        // Walks up to Object, so a field in the runtime class hides one of the same name in a
        // superclass.
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(obj);
            } catch (NoSuchFieldException e) {
                // 继续找父类
            } catch (Throwable e) {
                // Any other failure, access included, also gives null, the same answer as an
                // absent field or a null value.
                return null;
            }
        }
        return null;
    }
}
