// Stand-in for the Firebase Realtime Database (in-memory tree loaded from the JSON file named by sgbauction.database).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.regex.Pattern;

/** The one tree of the process, its listeners and their events. Nodes are never changed once in the tree. */
final class Tree {
    private static final Pattern INT = Pattern.compile("0|-?[1-9]\\d{0,9}");
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Object NONE = new Object();
    static final Comparator<String> KEYS = (a, b) -> {
        Integer x = num(a), y = num(b);
        if (x != null && y != null) return x.compareTo(y);
        return x != null ? -1 : y != null ? 1 : a.compareTo(b);
    };
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final List<Reg> regs = new ArrayList<>();
    private static Object root = load();
    private static long lastPush;

    private static final class Reg {
        final Query q;
        final Object l;
        Object last = NONE;
        volatile boolean on = true;

        Reg(Query q, Object l) {
            this.q = q;
            this.l = l;
        }
    }

    private static Integer num(String k) {
        try {
            return INT.matcher(k).matches() ? Integer.valueOf(k) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Object load() {
        String file = System.getProperty("sgbauction.database");
        if (file == null || file.isEmpty()) return null;
        try (Reader r = Files.newBufferedReader(Paths.get(file))) {
            return norm(new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.BIG_DECIMAL).create().fromJson(r, Object.class), 0);
        } catch (IOException e) {
            throw new DatabaseException(e.toString());
        }
    }

    /** A fresh tree of key-ordered maps, Long, Double, String and Boolean; null for nothing. */
    static Object norm(Object o, long now) {
        if (o == null || o instanceof String || o instanceof Boolean) return o;
        if (o instanceof Number) {
            BigDecimal d = new BigDecimal(o.toString());
            try {
                return d.longValueExact();
            } catch (ArithmeticException e) {
                return d.doubleValue();
            }
        }
        // The timestamp placeholder becomes this machine's clock at write time, while the real
        // database fills in the server's time.
        if (ServerValue.TIMESTAMP.equals(o)) return now;
        Map<String, Object> m = new TreeMap<>(KEYS);
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) put(m, e.getKey().toString(), norm(e.getValue(), now));
        } else if (o instanceof List) {
            int i = 0;
            for (Object v : (List<?>) o) put(m, String.valueOf(i++), norm(v, now));
        } else {
            // Only public fields are read here, while the real mapper also reads bean getters.
            for (Field f : o.getClass().getFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isAnnotationPresent(Exclude.class)) continue;
                PropertyName name = f.getAnnotation(PropertyName.class);
                try {
                    put(m, name != null ? name.value() : f.getName(), norm(f.get(o), now));
                } catch (IllegalAccessException e) {
                    throw new DatabaseException(e.toString());
                }
            }
        }
        return m.isEmpty() ? null : m;
    }

    private static void put(Map<String, Object> m, String k, Object v) {
        if (v != null) m.put(k, v);
    }

    /** base and rel joined, without empty segments: "" is the root. */
    static String path(String base, String rel) {
        StringBuilder b = new StringBuilder(base);
        for (String s : rel.split("/")) if (!s.isEmpty()) b.append(b.length() > 0 ? "/" : "").append(s);
        return b.toString();
    }

    static String key(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    private static String[] segs(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    static Object get(Object node, String path) {
        for (String s : segs(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object set(Object node, String[] segs, int i, Object v) {
        if (i == segs.length) return v;
        if (v == null && !(node instanceof Map)) return node;
        Map<String, Object> m = new TreeMap<>(KEYS);
        if (node instanceof Map) m.putAll((Map<String, Object>) node);
        put(m, segs[i], set(m.remove(segs[i]), segs, i + 1, v));
        return m.isEmpty() ? null : m;
    }

    static void write(String base, Map<String, ?> values) {
        synchronized (regs) {
            long now = System.currentTimeMillis();
            for (Map.Entry<String, ?> e : values.entrySet()) root = set(root, segs(path(base, e.getKey())), 0, norm(e.getValue(), now));
            for (Reg r : regs) deliver(r);
        }
    }

    static String pushKey() {
        synchronized (regs) {
            lastPush = Math.max(System.currentTimeMillis() << 12, lastPush + 1);
            // These push keys are 12 characters long and come only from a clock-based counter,
            // while real push IDs are 20 characters long and have a random tail.
            char[] c = new char[12];
            long v = lastPush;
            for (int i = 11; i >= 0; i--, v >>>= 6) c[i] = PUSH_CHARS.charAt((int) (v & 63));
            return new String(c);
        }
    }

    static <T> T add(Query q, T l, boolean keep) {
        synchronized (regs) {
            Reg r = new Reg(q, l);
            if (keep) regs.add(r);
            deliver(r);
        }
        return l;
    }

    static void remove(Query q, Object l) {
        synchronized (regs) {
            for (Iterator<Reg> i = regs.iterator(); i.hasNext(); ) {
                Reg r = i.next();
                if (r.l == l && r.q.path.equals(q.path) && Objects.equals(r.q.order, q.order) && Objects.equals(r.q.equal, q.equal)) {
                    r.on = false;
                    i.remove();
                }
            }
        }
    }

    static void post(Runnable run) {
        main.post(run);
    }

    @SuppressWarnings("unchecked")
    private static Object eval(Query q) {
        // .info/connected reads true unless a test has written a value there (false plays offline)
        Object n = q.path.equals(".info/connected") && get(root, q.path) == null ? Boolean.TRUE : get(root, q.path);
        if (q.order == null) return n;
        if (!(n instanceof Map)) return null;
        List<Map.Entry<String, Object>> l = new ArrayList<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) n).entrySet())
            if (q.equal == null || q.equal.equals(get(e.getValue(), q.order))) l.add(e);
        l.sort((a, b) -> {
            int c = compare(get(a.getValue(), q.order), get(b.getValue(), q.order));
            return c != 0 ? c : KEYS.compare(a.getKey(), b.getKey());
        });
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : l) m.put(e.getKey(), e.getValue());
        return m.isEmpty() ? null : m;
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0 || a == null || a instanceof Map) return c;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return ((Comparable<Object>) a).compareTo(b);
    }

    private static int rank(Object o) {
        return o == null ? 0 : o instanceof Boolean ? 1 : o instanceof Number ? 2 : o instanceof String ? 3 : 4;
    }

    /** Posts what r has not heard yet: its first data, or what changed since. */
    @SuppressWarnings("unchecked")
    private static void deliver(Reg r) {
        Object old = r.last, now = eval(r.q);
        r.last = now;
        if (r.l instanceof ValueEventListener) {
            if (Objects.equals(old, now)) return;
            DataSnapshot s = new DataSnapshot(key(r.q.path), now);
            main.post(() -> {
                if (r.on) ((ValueEventListener) r.l).onDataChange(s);
            });
            return;
        }
        ChildEventListener l = (ChildEventListener) r.l;
        Map<String, Object> a = old instanceof Map ? (Map<String, Object>) old : Collections.emptyMap();
        Map<String, Object> b = now instanceof Map ? (Map<String, Object>) now : Collections.emptyMap();
        for (Map.Entry<String, Object> e : a.entrySet()) {
            if (b.containsKey(e.getKey())) continue;
            DataSnapshot s = new DataSnapshot(e.getKey(), e.getValue());
            main.post(() -> {
                if (r.on) l.onChildRemoved(s);
            });
        }
        String prev = null;
        // onChildMoved is never called here, while the real database reports a child whose place
        // in the query order changes.
        for (Map.Entry<String, Object> e : b.entrySet()) {
            DataSnapshot s = new DataSnapshot(e.getKey(), e.getValue());
            String p = prev;
            prev = e.getKey();
            Object was = a.get(e.getKey());
            if (was == null) main.post(() -> {
                if (r.on) l.onChildAdded(s, p);
            });
            else if (!was.equals(e.getValue())) main.post(() -> {
                if (r.on) l.onChildChanged(s, p);
            });
        }
    }
}
