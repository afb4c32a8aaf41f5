// Stand-in for the Firebase Realtime Database client: the in-process tree of one database, its
// listeners, value conversion and ordering. Written from the app's calls, not from the maker's code.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The tree is made of HashMaps (branches) and String, Long, Double and Boolean leaves. A map in the
 * tree is never changed after it is stored: a write copies the maps on its path, so a snapshot
 * keeps the data it was given. Empty branches are not kept.
 */
final class Store {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static long lastPushTime;
    private static final int[] lastRand = new int[12];

    final String url;
    private Object root;
    private final List<Reg> regs = new ArrayList<>();

    /** One listener on one query; last is what it was last told (value, or ordered children). */
    private static final class Reg {
        final Query q;
        final Object listener;
        volatile boolean on = true;
        Object last;

        Reg(Query q, Object listener) {
            this.q = q;
            this.listener = listener;
        }
    }

    Store(String url) {
        this.url = url;
    }

    // ---- paths

    static String join(String path, String sub) {
        StringBuilder b = new StringBuilder(path);
        for (String s : sub.split("/")) {
            if (s.isEmpty()) continue;
            if (s.matches(".*[.#$\\[\\]].*"))
                throw new DatabaseException("Invalid Firebase Database path: " + sub);
            if (b.length() > 0) b.append('/');
            b.append(s);
        }
        return b.toString();
    }

    static Object get(Object node, String path) {
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(s);
        }
        return node;
    }

    private static Object put(Object node, String[] segs, int i, Object value) {
        if (i == segs.length) return value;
        Map<String, Object> m = node instanceof Map ? new HashMap<>((Map<String, Object>) node) : new HashMap<String, Object>();
        Object c = put(m.get(segs[i]), segs, i + 1, value);
        if (c == null) m.remove(segs[i]);
        else m.put(segs[i], c);
        return m.isEmpty() ? null : m;
    }

    // ---- writes

    synchronized void set(String path, Object treeValue) {
        root = put(root, path.isEmpty() ? new String[0] : path.split("/"), 0, treeValue);
        changed(Collections.singletonList(path));
    }

    synchronized void update(String path, Map<String, ?> values) {
        List<String> paths = new ArrayList<>();
        Map<String, Object> converted = new LinkedHashMap<>();
        for (Map.Entry<String, ?> e : values.entrySet())
            converted.put(join(path, e.getKey()), toTree(e.getValue()));
        for (Map.Entry<String, Object> e : converted.entrySet()) {
            root = put(root, e.getKey().isEmpty() ? new String[0] : e.getKey().split("/"), 0, e.getValue());
            paths.add(e.getKey());
        }
        changed(paths);
    }

    static String pushId() {
        synchronized (lastRand) {
            long now = System.currentTimeMillis();
            if (now == lastPushTime) {
                int i = 11;
                while (i >= 0 && lastRand[i] == 63) lastRand[i--] = 0;
                if (i >= 0) lastRand[i]++;
            } else {
                for (int i = 0; i < 12; i++) lastRand[i] = RANDOM.nextInt(64);
            }
            lastPushTime = now;
            char[] id = new char[20];
            for (int i = 7; i >= 0; i--, now >>>= 6) id[i] = PUSH_CHARS.charAt((int) (now % 64));
            for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastRand[i]);
            return new String(id);
        }
    }

    // ---- listeners

    private static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    /** What a query sees: the data at its path, or only the children whose ordering value equals equalTo. */
    private Object result(Query q) {
        Object data = get(root, q.path);
        if (!q.hasEq || !(data instanceof Map)) return q.hasEq ? null : data;
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) data).entrySet())
            if (q.eq.equals(get(e.getValue(), q.orderBy))) out.put(e.getKey(), e.getValue());
        return out.isEmpty() ? null : out;
    }

    private LinkedHashMap<String, Object> children(Query q) {
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        Object data = result(q);
        if (data instanceof Map)
            for (String k : orderedKeys((Map<String, Object>) data, q.orderBy)) out.put(k, ((Map<?, ?>) data).get(k));
        return out;
    }

    /**
     * No listener here is ever sent onCancelled, as no security rules are checked; Firebase calls
     * onCancelled when the server denies the read.
     */
    synchronized ValueEventListener addValue(Query q, ValueEventListener l, boolean once) {
        final DataSnapshot s = new DataSnapshot(q.getRef(), result(q), q.orderBy);
        if (once) {
            post(null, () -> l.onDataChange(s));
        } else {
            Reg r = new Reg(q, l);
            r.last = s.data;
            regs.add(r);
            post(r, () -> l.onDataChange(s));
        }
        return l;
    }

    synchronized ChildEventListener addChild(Query q, ChildEventListener l) {
        Reg r = new Reg(q, l);
        r.last = new LinkedHashMap<String, Object>();
        regs.add(r);
        childEvents(r, children(q));
        return l;
    }

    /** Removes the listener from this query, or from every query at the path when q is a plain reference. */
    synchronized void remove(Query q, Object l) {
        for (Iterator<Reg> it = regs.iterator(); it.hasNext(); ) {
            Reg r = it.next();
            if (r.listener == l && r.q.path.equals(q.path) && (q instanceof DatabaseReference || r.q.same(q))) {
                r.on = false;
                it.remove();
            }
        }
    }

    private void changed(List<String> paths) {
        for (Reg r : new ArrayList<>(regs)) {
            boolean hit = false;
            for (String p : paths) hit |= related(p, r.q.path);
            if (!hit) continue;
            if (r.listener instanceof ValueEventListener) {
                Object now = result(r.q);
                if (now == null ? r.last == null : now.equals(r.last)) continue;
                r.last = now;
                final DataSnapshot s = new DataSnapshot(r.q.getRef(), now, r.q.orderBy);
                final ValueEventListener l = (ValueEventListener) r.listener;
                post(r, () -> l.onDataChange(s));
            } else {
                childEvents(r, children(r.q));
            }
        }
    }

    /**
     * Only added, changed and removed events are posted; onChildMoved is never called, though
     * Firebase calls it when a child's place in the query's order changes.
     */
    private void childEvents(Reg r, LinkedHashMap<String, Object> now) {
        final ChildEventListener l = (ChildEventListener) r.listener;
        Map<String, Object> old = (Map<String, Object>) r.last;
        DatabaseReference ref = r.q.getRef();
        for (Map.Entry<String, Object> e : old.entrySet())
            if (!now.containsKey(e.getKey())) {
                final DataSnapshot s = new DataSnapshot(ref.child(e.getKey()), e.getValue(), null);
                post(r, () -> l.onChildRemoved(s));
            }
        String prev = null;
        for (Map.Entry<String, Object> e : now.entrySet()) {
            final DataSnapshot s = new DataSnapshot(ref.child(e.getKey()), e.getValue(), null);
            final String p = prev;
            if (!old.containsKey(e.getKey())) post(r, () -> l.onChildAdded(s, p));
            else if (!e.getValue().equals(old.get(e.getKey()))) post(r, () -> l.onChildChanged(s, p));
            prev = e.getKey();
        }
        r.last = now;
    }

    private static void post(final Reg r, final Runnable event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (r == null || r.on) event.run();
        });
    }

    // ---- ordering

    private static Long intKey(String k) {
        if (!k.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long v = Long.parseLong(k);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? v : null;
    }

    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Long x = intKey(a), y = intKey(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    private static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) return c;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    static List<String> orderedKeys(final Map<String, Object> m, final String orderBy) {
        List<String> keys = new ArrayList<>(m.keySet());
        Collections.sort(keys, (a, b) -> {
            int c = orderBy == null ? 0 : compareValues(get(m.get(a), orderBy), get(m.get(b), orderBy));
            return c != 0 ? c : KEY_ORDER.compare(a, b);
        });
        return keys;
    }

    // ---- conversion of what callers write

    /** Deep copy of a caller's value in tree form; beans go through their getters and public fields. */
    static Object toTree(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.0e15 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Character || v instanceof Enum) return v.toString();
        Map<String, Object> m = new HashMap<>();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) add(m, String.valueOf(e.getKey()), e.getValue());
        } else if (v instanceof Collection) {
            int i = 0;
            for (Object o : (Collection<?>) v) add(m, String.valueOf(i++), o);
        } else if (v instanceof JSONObject) {
            for (Iterator<String> it = ((JSONObject) v).keys(); it.hasNext(); ) {
                String k = it.next();
                add(m, k, ((JSONObject) v).opt(k));
            }
        } else if (v instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) v).length(); i++) add(m, String.valueOf(i), ((JSONArray) v).opt(i));
        } else if (v == JSONObject.NULL) {
            return null;
        } else {
            try {
                for (Method g : v.getClass().getMethods()) {
                    String n = g.getName();
                    if (Modifier.isStatic(g.getModifiers()) || g.getParameterTypes().length != 0
                            || g.getDeclaringClass() == Object.class || g.isAnnotationPresent(Exclude.class)) continue;
                    if (n.startsWith("get") && n.length() > 3)
                        add(m, decap(n.substring(3)), g.invoke(v));
                    else if (n.startsWith("is") && n.length() > 2 && (g.getReturnType() == boolean.class || g.getReturnType() == Boolean.class))
                        add(m, decap(n.substring(2)), g.invoke(v));
                }
                for (Field f : v.getClass().getFields())
                    if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()) && !f.isAnnotationPresent(Exclude.class))
                        add(m, f.getName(), f.get(v));
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Could not serialize " + v.getClass().getName(), e);
            }
        }
        return m.isEmpty() ? null : m;
    }

    private static void add(Map<String, Object> m, String k, Object v) {
        join("", k);
        Object t = toTree(v);
        if (t != null) m.put(k, t);
    }

    static String decap(String s) {
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    /** Loads a JSON file (org.json) as the whole tree. */
    synchronized void load(String file) throws Exception {
        String text = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(file)), "UTF-8");
        root = toTree(new org.json.JSONTokener(text).nextValue());
        changed(Collections.singletonList(""));
    }
}
