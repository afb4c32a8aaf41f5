// Stand-in for the Firebase Realtime Database client: an unchangeable copy of the data at one location
// (or of a query's result). Written from the app's calls, not from the maker's code.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    final Object data;
    private final String orderBy;

    DataSnapshot(DatabaseReference ref, Object data, String orderBy) {
        this.ref = ref;
        this.data = data;
        this.orderBy = orderBy;
    }

    public DataSnapshot child(String path) {
        DatabaseReference r = ref.child(path);
        return new DataSnapshot(r, Store.get(data, r.path.substring(ref.path.length())), null);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return data instanceof Map;
    }

    public boolean exists() {
        return data != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public long getChildrenCount() {
        return data instanceof Map ? ((Map<?, ?>) data).size() : 0;
    }

    /** Children in the query's order (by key when there is no orderByChild). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (data instanceof Map)
            for (String k : Store.orderedKeys((Map<String, Object>) data, orderBy))
                out.add(new DataSnapshot(ref.child(k), ((Map<?, ?>) data).get(k), null));
        return out;
    }

    /** A fresh copy: HashMap, ArrayList (children keyed 0..n), Long, Double, Boolean or String; null if absent. */
    public Object getValue() {
        return plain(data);
    }

    public <T> T getValue(Class<T> type) {
        return (T) convert(data, type);
    }

    private static Object plain(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> m = (Map<String, Object>) v;
        int max = -1;
        for (String k : m.keySet()) {
            if (!k.matches("0|[1-9][0-9]{0,8}")) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, Integer.parseInt(k));
        }
        if (max < 2 * m.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(plain(m.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) out.put(e.getKey(), plain(e.getValue()));
        return out;
    }

    private static DatabaseException fail(Object v, Type t) {
        return new DatabaseException("Failed to convert value of type " + v.getClass().getName() + " to " + t);
    }

    private static Object convert(Object v, Type t) {
        if (v == null) return null;
        Class<?> c = t instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) t).getRawType() : (Class<?>) t;
        Type[] args = t instanceof ParameterizedType ? ((ParameterizedType) t).getActualTypeArguments() : null;
        if (c == Object.class) return plain(v);
        if (c == String.class) {
            if (v instanceof String) return v;
            throw fail(v, t);
        }
        if (c == Boolean.class || c == boolean.class) {
            if (v instanceof Boolean) return v;
            throw fail(v, t);
        }
        if (Number.class.isAssignableFrom(c) || (c.isPrimitive() && c != char.class)) {
            if (!(v instanceof Number)) throw fail(v, t);
            Number n = (Number) v;
            if (c == Long.class || c == long.class) return n.longValue();
            if (c == Double.class || c == double.class) return n.doubleValue();
            if (c == Float.class || c == float.class) return n.floatValue();
            if (n.doubleValue() < Integer.MIN_VALUE || n.doubleValue() > Integer.MAX_VALUE) throw fail(v, t);
            if (c == Integer.class || c == int.class) return n.intValue();
            // This stub converts to short; the Firebase client refuses to deserialize to short.
            if (c == Short.class || c == short.class) return n.shortValue();
            throw fail(v, t);
        }
        if (!(v instanceof Map)) throw fail(v, t);
        Object p = plain(v);
        // Data that is not array-like becomes a list of its map's values here, whereas the
        // Firebase client throws when a List is asked for and the data is not a list.
        if (Collection.class.isAssignableFrom(c)) {
            List<Object> out = new ArrayList<>();
            for (Object o : p instanceof List ? (List<?>) p : ((Map<?, ?>) v).values())
                out.add(o instanceof Map || args != null ? convert(Store.toTree(o), args != null ? args[0] : Object.class) : o);
            return out;
        }
        if (Map.class.isAssignableFrom(c)) {
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet())
                out.put(e.getKey(), convert(e.getValue(), args != null ? args[1] : Object.class));
            return out;
        }
        return toBean((Map<String, Object>) v, c);
    }

    /** Fills a new bean through its setters or public fields; keys it has no place for are ignored. */
    private static Object toBean(Map<String, Object> m, Class<?> c) {
        try {
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            Object bean = k.newInstance();
            for (Map.Entry<String, Object> e : m.entrySet()) {
                String name = e.getKey();
                boolean done = false;
                for (Method s : c.getMethods()) {
                    if (s.getParameterTypes().length == 1 && !Modifier.isStatic(s.getModifiers()) && !s.isAnnotationPresent(Exclude.class)
                            && s.getName().length() > 3 && s.getName().startsWith("set") && Store.decap(s.getName().substring(3)).equals(name)) {
                        Object val = convert(e.getValue(), s.getGenericParameterTypes()[0]);
                        if (val != null || !s.getParameterTypes()[0].isPrimitive()) s.invoke(bean, val);
                        done = true;
                        break;
                    }
                }
                if (done) continue;
                // Keys with no setter or field are skipped silently here, whereas the Firebase
                // client logs a warning naming the key and the class.
                try {
                    Field f = c.getField(name);
                    if (!Modifier.isStatic(f.getModifiers()) && !f.isAnnotationPresent(Exclude.class)) {
                        Object val = convert(e.getValue(), f.getGenericType());
                        if (val != null || !f.getType().isPrimitive()) f.set(bean, val);
                    }
                } catch (NoSuchFieldException ignored) {
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not make a " + c.getName() + " from the data", e);
        }
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
