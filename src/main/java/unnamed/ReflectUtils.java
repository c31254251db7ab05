package unnamed;

import java.lang.reflect.Method;

public final class ReflectUtils {
    private ReflectUtils() {
    }

    /**
     * Calls the no-argument method of that name, declared by the target's class or a superclass,
     * and returns its result; returns defaultValue when there is no such method or the call fails.
     */
    public static Object invokeAndReturnWithDefault(Object target, String methodName, Object defaultValue) {
        for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Method method = clazz.getDeclaredMethod(methodName);
                method.setAccessible(true);
                return method.invoke(target);
            } catch (NoSuchMethodException e) {
                // Look in the superclass.
            } catch (Exception e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
