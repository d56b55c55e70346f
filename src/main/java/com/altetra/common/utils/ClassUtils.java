/*
 * Reflection helpers: call a named no-argument method anywhere up the class chain, read bean
 * properties, build an object (nested classes included) from its class name, walk an object graph
 * by calling its getters, and convert a list element by element through a one-argument constructor
 * of a target class. The static PRIMITIVES table is filled once at class load and only read after
 * that, by toList, to choose a fallback constructor parameter type. No other state is shared
 * between the methods.
 */
package com.altetra.common.utils;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClassUtils {
    /**
     * Maps each primitive type and its wrapper to the constructor parameter types toList tries, in
     * order: the boxed or unboxed counterpart first, then wider types from narrowest to widest.
     * For example, Integer.class leads to int, long, Long, float, Float, double, Double. Boolean
     * and char map only to their own counterpart.
     */
    static Map<Class<?>, Class<?>[]> PRIMITIVES = new HashMap<Class<?>, Class<?>[]>();
    static {
        PRIMITIVES.put(Boolean.TYPE, new Class[] { Boolean.class });
        PRIMITIVES.put(
                Byte.TYPE,
                new Class[] { Byte.class, Short.TYPE, Short.class, Integer.TYPE, Integer.class, Long.TYPE, Long.class, Float.TYPE, Float.class, Double.TYPE,
                        Double.class });
        PRIMITIVES.put(Short.TYPE, new Class[] { Short.class, Integer.TYPE, Integer.class, Long.TYPE, Long.class, Float.TYPE, Float.class, Double.TYPE, Double.class });
        PRIMITIVES.put(Character.TYPE, new Class[] { Character.class });
        PRIMITIVES.put(Integer.TYPE, new Class[] { Integer.class, Long.TYPE, Long.class, Float.TYPE, Float.class, Double.TYPE, Double.class });
        PRIMITIVES.put(Long.TYPE, new Class[] { Long.class, Float.TYPE, Float.class, Double.TYPE, Double.class });
        PRIMITIVES.put(Float.TYPE, new Class[] { Float.class, Double.TYPE, Double.class });
        PRIMITIVES.put(Double.TYPE, new Class[] { Double.class });

        PRIMITIVES.put(Boolean.class, new Class[] { Boolean.TYPE });
        PRIMITIVES.put(
                Byte.class,
                new Class[] { Byte.TYPE, Short.TYPE, Short.class, Integer.TYPE, Integer.class, Long.TYPE, Long.class, Float.TYPE, Float.class, Double.TYPE,
                        Double.class });
        PRIMITIVES.put(Short.class, new Class[] { Short.TYPE, Integer.TYPE, Integer.class, Long.TYPE, Long.class, Float.TYPE, Float.class, Double.TYPE, Double.class });
        PRIMITIVES.put(Character.class, new Class[] { Character.TYPE });
        PRIMITIVES.put(Integer.class, new Class[] { Integer.TYPE, Long.TYPE, Long.class, Float.TYPE, Float.class, Double.TYPE, Double.class });
        PRIMITIVES.put(Long.class, new Class[] { Long.TYPE, Float.TYPE, Float.class, Double.TYPE, Double.class });
        PRIMITIVES.put(Float.class, new Class[] { Float.TYPE, Double.TYPE, Double.class });
        PRIMITIVES.put(Double.class, new Class[] { Double.TYPE });
    }

    /**
     * The cast is unchecked here because of erasure, so a wrong type fails with ClassCastException
     * only where the caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    public static <C> C cast(Object object) {
        return (C) object;
    }

    /**
     * Invoke the no-argument method with the given name, searching superclasses too
     * 
     * @param object
     * @param methodName
     * @return null or value
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     */
    public static Object invoke(Object object, String methodName) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // A null object throws NullPointerException here. The loop climbs from the runtime class
        // up to Object, so a subclass method shadows one of the same name in a superclass.
        Class<? extends Object> cls = object.getClass();
        while (cls != null) {
            // getDeclaredMethods includes private and protected methods but not inherited ones,
            // which is why the loop walks the superclasses itself.
            Method[] methods = cls.getDeclaredMethods();
            for (Method method : methods) {
                // Only a zero-parameter overload can match. When several classes declare one, the
                // first found wins.
                if (method.getName().equals(methodName) && method.getGenericParameterTypes().length == 0) {
                    method.setAccessible(true);
                    return method.invoke(object);
                }
            }
            cls = cls.getSuperclass();
        }
        // Null means the method was not found, but a method that returns null or is void also
        // gives null, so callers cannot tell the two cases apart.
        return null;
    }

    /**
     * Get value of field by get method
     * 
     * @param object
     * @param fieldName
     * @return
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     * @throws IntrospectionException
     */
    public static Object invokeGetterMethod(Object object, String fieldName) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException,
            IntrospectionException {
        // The property names come from Introspector. For example, getFirstName or isFirstName
        // becomes "firstName". Object is not excluded, so "class" resolves to getClass().
        BeanInfo info = Introspector.getBeanInfo(object.getClass());
        for (PropertyDescriptor descriptor : info.getPropertyDescriptors()) {
            Method method = descriptor.getReadMethod();
            if (method != null) {
                if (fieldName.equals(descriptor.getName()))
                    return method.invoke(object);
            }
        }
        return null;
    }

    public static Object newInstance(String fullClassName) throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException,
            SecurityException, IllegalArgumentException, InvocationTargetException {
        // The name is split on a literal '$'. For example, "a.b.Outer$Inner" gives ["a.b.Outer",
        // "Inner"], and each later part is joined back on to load the next nested level.
        String[] classNames = fullClassName.split("\\$");

        String fullName = classNames[0];
        Class<?> clazz = Class.forName(fullName);
        // The outermost class must have an accessible no-argument constructor, because an instance
        // is always built to serve as the enclosing object for the next level.
        Object object = clazz.newInstance();

        for (int i = 1; i < classNames.length; i++) {
            fullName += ("$" + classNames[i]);
            clazz = Class.forName(fullName);
            try {
                // This first tries a constructor that takes the enclosing instance, which is the
                // shape of a non-static inner class. It falls back to the no-argument constructor
                // of a static nested class.
                Constructor<?> constructor = clazz.getDeclaredConstructor(object.getClass());
                object = constructor.newInstance(object);
            } catch (NoSuchMethodException e) {
                Constructor<?> constructor = clazz.getDeclaredConstructor();
                object = constructor.newInstance();
            }
        }

        return object;
    }

    /**
     * Calls every getter of objects whose package is listed, and recurses into every Iterable
     * element. The values are discarded, so only what the getters do when called matters. Packages
     * must match exactly; subpackages are not included. Iterables are walked whatever their
     * package. Each object is read once, so objects that refer to each other end the walk.
     */
    public static void readFields(Object obj, List<String> packages) throws IntrospectionException, IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        // An identity set is used, so equals/hashCode overrides do not merge distinct objects, and
        // a cycle stops at the first object it revisits.
        readFields(obj, packages, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
    }

    @SuppressWarnings("rawtypes")
    private static void readFields(Object obj, List<String> packages, Set<Object> read) throws IntrospectionException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException {
        // add returns false for an object already in the set, and that is how a revisit is
        // detected.
        if (obj == null || !read.add(obj)) {
            return;
        }

        // Arrays have no Package object; they count as the unnamed package "".
        Package objPackage = obj.getClass().getPackage();
        String packageName = objPackage == null ? "" : objPackage.getName();
        boolean isIterable = obj instanceof Iterable;
        // Nhung object ma no thuoc cac package khong duoc chi dinh
        // hoac khong phai la kieu Iterable => no se la cac kieu primitive hoac string ...
        // Ta khong thuc hien doc gi tiep ca
        if (!isIterable && !packages.contains(packageName)) {
            return;
        }

        if (isIterable) {
            for (Object value : (Iterable) obj) {
                readFields(value, packages, read);
            }
        } else {
            // Stopping the introspection at Object leaves out getClass(), so the walk never
            // descends into Class objects.
            BeanInfo info = Introspector.getBeanInfo(obj.getClass(), Object.class);
            for (PropertyDescriptor descriptor : info.getPropertyDescriptors()) {
                Method method = descriptor.getReadMethod();
                if (method != null) {
                    // Any exception a getter throws is propagated and ends the whole walk.
                    Object value = method.invoke(obj);
                    readFields(value, packages, read);
                }
            }
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static <T1, T2> List<T2> toList(List<T1> source, Class<T2> target) {
        List<T2> list = new ArrayList<T2>();
        // An empty source returns a new empty list without looking up any constructor of the
        // target.
        if (source.isEmpty()) {
            return list;
        }

        try {
            Constructor<T2> constructor = null;
            // The first element's runtime class picks one constructor for every element, and a
            // null first element throws NullPointerException here.
            Class sourceClass = source.get(0).getClass();

            try {
                // An exact parameter match is tried first. The PRIMITIVES candidates are tried
                // only if this throws.
                constructor = target.getDeclaredConstructor(sourceClass);
            } catch (NoSuchMethodException e) {
                if (PRIMITIVES.get(sourceClass) != null) {
                    // Candidates are tried in table order, and the first constructor found is
                    // kept. For example, an Integer source with a target that has only a (long)
                    // constructor fails on Integer, then on int, then succeeds on long.
                    for (Class parameterType : PRIMITIVES.get(sourceClass)) {
                        try {
                            constructor = target.getDeclaredConstructor(parameterType);
                            break;
                        } catch (NoSuchMethodException e1) {
                        }
                    }
                }
            }

            // When no constructor was found, the loop is skipped and the returned list is empty.
            if (constructor != null)
                for (T1 t1 : source) {
                    list.add(constructor.newInstance(t1));
                }

        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | SecurityException e) {
            // Reflective failures are wrapped in an unchecked IllegalStateException that names the
            // target class.
            throw new IllegalStateException("Cannot convert into " + target.getName(), e);
        }

        return list;
    }
}
