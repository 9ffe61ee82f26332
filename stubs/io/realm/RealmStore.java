/*
 * Part of the stand-in for Realm Java (see RealmModel): the contents of one Realm file, kept in
 * memory for the run. Objects are stored as copies made field by field (by reflection), one list
 * per class; a class with a @PrimaryKey field holds one object per key value. The stored copies
 * are the "managed" objects that queries return.
 */
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;

final class RealmStore {

    private static final Map<String, RealmStore> FILES = new HashMap<>();
    private static final Map<Object, RealmStore> MANAGED = new IdentityHashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    private final String name;
    private final byte[] key;
    private long schemaVersion;
    private final RealmSchema schema = new RealmSchema();
    private final Map<Class<?>, List<Object>> tables = new HashMap<>();
    private final List<RealmResults<?>> watched = new CopyOnWriteArrayList<>();

    /** One write transaction at a time, across threads. */
    final ReentrantLock writeLock = new ReentrantLock();
    /** Grows with every write, so results know when to query again. */
    volatile long version;

    private RealmStore(RealmConfiguration configuration) {
        name = configuration.getRealmFileName();
        key = configuration.getEncryptionKey();
        schemaVersion = configuration.getSchemaVersion();
    }

    /** The file of this name, made on first use; a higher schema version runs the migration. */
    static synchronized RealmStore open(RealmConfiguration configuration) {
        String name = configuration.getRealmFileName();
        // Files are told apart by name alone, where Realm tells them apart by their full path,
        // directory included.
        RealmStore store = FILES.get(name);
        if (store == null) {
            // A new file starts with an empty schema record, because model classes are never
            // entered into it. So in a later migration, get gives null for each class no earlier
            // migration created, where Realm's schema holds every stored class.
            store = new RealmStore(configuration);
            FILES.put(name, store);
            return store;
        }
        if (!Arrays.equals(store.key, configuration.getEncryptionKey())) {
            throw new IllegalArgumentException("Realm file '" + name + "' cannot be opened with this encryption key");
        }
        long newVersion = configuration.getSchemaVersion();
        if (newVersion < store.schemaVersion) {
            throw new IllegalArgumentException("Schema version " + newVersion + " of '" + name
                    + "' is lower than the version of the file, " + store.schemaVersion);
        }
        if (newVersion > store.schemaVersion) {
            if (configuration.getMigration() == null) {
                // Realm throws RealmMigrationNeededException here rather than
                // IllegalStateException.
                throw new IllegalStateException("Realm file '" + name + "' needs a migration to version " + newVersion);
            }
            // Only the schema record is edited here; no stored object or model class is checked
            // against it afterwards. Realm runs the migration inside a write transaction and then
            // checks the schema against the model classes.
            configuration.getMigration().migrate(new DynamicRealm(store.schema), store.schemaVersion, newVersion);
            store.schemaVersion = newVersion;
        }
        return store;
    }

    static RealmStore storeOf(Object object) {
        synchronized (MANAGED) {
            return MANAGED.get(object);
        }
    }

    void checkWriting() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    // ---- reflection over the stored fields

    /** Instance fields up to RealmObject, except static, transient, final and @Ignore ones. */
    static List<Field> storedFields(Class<?> type) {
        return FIELDS.computeIfAbsent(type, t -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> c = t; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || Modifier.isFinal(m) || f.isSynthetic()
                            || f.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
            return fields;
        });
    }

    static Field field(Class<?> type, String fieldName) {
        for (Field f : storedFields(type)) {
            if (f.getName().equals(fieldName)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + type.getSimpleName());
    }

    static Field primaryKey(Class<?> type) {
        for (Field f : storedFields(type)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new RealmException("Cannot read " + field.getName(), e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new RealmException("Cannot write " + field.getName(), e);
        }
    }

    private static Object newInstance(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            // A private constructor is also accepted here, because of setAccessible; Realm needs a
            // public one without arguments.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RealmException(type.getName() + " needs a constructor without arguments", e);
        }
    }

    /** Equal values; numbers of different boxed types compare by value. */
    static boolean sameValue(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            // Fractions are cut off, so a stored float 1.5 matches the Integer 1 (both give 1 as
            // long). Realm would reject an Integer value on a float field instead.
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return Objects.equals(a, b);
    }

    // ---- reads

    private List<Object> table(Class<?> type) {
        return tables.computeIfAbsent(type, t -> new ArrayList<>());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    synchronized List<Object> select(Class<?> type, List<Predicate<Object>> conditions, Field sortField) {
        List<Object> rows = new ArrayList<>();
        for (Object o : table(type)) {
            if (conditions.stream().allMatch(c -> c.test(o))) {
                rows.add(o);
            }
        }
        if (sortField != null) {
            rows.sort(Comparator.comparing(o -> (Comparable) get(sortField, o),
                    Comparator.nullsFirst(Comparator.naturalOrder())));
        }
        return rows;
    }

    // ---- writes (the caller holds the write lock)

    /**
     * Stores a copy of the object and of the RealmModel objects it links to, and returns the copy.
     * With update, an object whose primary key is stored already overwrites that one.
     */
    @SuppressWarnings("unchecked")
    synchronized <E> E copyIn(E object, boolean update, Map<Object, Object> done) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (storeOf(object) == this) {
            return object;
        }
        Object copy = done.get(object);
        if (copy != null) {
            return (E) copy;
        }
        Class<?> type = object.getClass();
        Field pk = primaryKey(type);
        Object target = null;
        if (pk != null) {
            Object keyValue = get(pk, object);
            for (Object o : table(type)) {
                if (sameValue(get(pk, o), keyValue)) {
                    target = o;
                }
            }
            if (target != null && !update) {
                // Realm throws its subclass RealmPrimaryKeyConstraintException for a duplicate
                // key; this throws the base RealmException.
                throw new RealmException("Primary key value already exists: " + keyValue);
            }
        }
        boolean fresh = target == null;
        if (fresh) {
            target = newInstance(type);
        }
        done.put(object, target);
        for (Field f : storedFields(type)) {
            set(f, target, managedValue(get(f, object), update, done));
        }
        if (fresh) {
            table(type).add(target);
            synchronized (MANAGED) {
                MANAGED.put(target, this);
            }
        }
        version++;
        return (E) target;
    }

    private Object managedValue(Object value, boolean update, Map<Object, Object> done) {
        if (value instanceof RealmModel) {
            return copyIn(value, update, done);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object e : (RealmList<?>) value) {
                list.add(e instanceof RealmModel ? copyIn(e, update, done) : e);
            }
            return list;
        }
        return value;
    }

    /**
     * At commit: objects that were linked to stored objects by plain field writes or list adds
     * during the transaction are stored too, as Realm stores them when they are linked.
     */
    @SuppressWarnings("unchecked")
    synchronized void storeLinked() {
        Map<Object, Object> done = new IdentityHashMap<>();
        for (List<Object> table : new ArrayList<>(tables.values())) {
            for (Object o : new ArrayList<>(table)) {
                for (Field f : storedFields(o.getClass())) {
                    Object value = get(f, o);
                    if (value instanceof RealmModel && storeOf(value) != this) {
                        set(f, o, copyIn(value, true, done));
                    } else if (value instanceof RealmList) {
                        List<Object> list = (List<Object>) value;
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i) instanceof RealmModel && storeOf(list.get(i)) != this) {
                                list.set(i, copyIn(list.get(i), true, done));
                            }
                        }
                    }
                }
            }
        }
    }

    synchronized void delete(Object object) {
        List<Object> table = table(object.getClass());
        table.removeIf(o -> o == object);
        synchronized (MANAGED) {
            MANAGED.remove(object);
        }
        version++;
    }

    /** An unmanaged deep copy, for copyFromRealm. */
    synchronized Object copyOut(Object object, Map<Object, Object> done) {
        Object copy = done.get(object);
        if (copy != null) {
            return copy;
        }
        copy = newInstance(object.getClass());
        done.put(object, copy);
        for (Field f : storedFields(object.getClass())) {
            Object value = get(f, object);
            if (value instanceof RealmModel) {
                value = copyOut(value, done);
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object e : (RealmList<?>) value) {
                    list.add(e instanceof RealmModel ? copyOut(e, done) : e);
                }
                value = list;
            }
            set(f, copy, value);
        }
        return copy;
    }

    // ---- change listeners

    void watch(RealmResults<?> results) {
        // By identity: results with the same rows are equal as lists.
        if (watched.stream().noneMatch(r -> r == results)) {
            watched.add(results);
        }
    }

    void unwatch(RealmResults<?> results) {
        watched.removeIf(r -> r == results);
    }

    void forget(Realm realm) {
        watched.removeIf(r -> r.realm == realm);
    }

    /** After a commit: each watched result hears of it on its own thread. */
    void committed() {
        version++;
        for (RealmResults<?> results : watched) {
            results.post();
        }
    }
}
