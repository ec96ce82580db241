package com.ss.union.gamecommon.reflect;

import java.lang.reflect.Method;

/**
 * 反射工具: calls static methods of a class found by name, for classes that may be absent.
 */
public class ReflectUtils {
    private final Class<?> clazz;

    private ReflectUtils(Class<?> clazz) {
        this.clazz = clazz;
    }

    /**
     * A class that cannot be loaded gives a wrapper whose calls do nothing and return null.
     */
    public static ReflectUtils forName(String className) {
        try {
            return new ReflectUtils(Class.forName(className));
        } catch (Throwable e) {
            return new ReflectUtils(null);
        }
    }

    /**
     * Invokes the first static method with this name and argument count; returns its result, or
     * null when there is none or the call fails.
     */
    public Object invoke(String methodName, Object... args) {
        if (clazz == null) {
            return null;
        }
        try {
            for (Method method : clazz.getMethods()) {
                // Matched by name and count only. With overloads of equal count the first listed
                // wins, and getMethods gives no fixed order.
                if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
                    // The receiver is null, so an instance method throws here and the call gives
                    // null.
                    return method.invoke(null, args);
                }
            }
        } catch (Throwable ignored) {
        }
        // Also the result of a void method.
        return null;
    }
}
