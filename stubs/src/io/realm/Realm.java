// Stand-in for Realm (io.realm), which needs native code and cannot run here: an in-process object store.
// Every instance of one store shares the same objects; each commit writes the stored fields and the
// schema version to files dir/default.realm, which is read back when the store is first opened.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike Realm, which ties each instance to the thread that opened it and throws when it is used
 * from another, this class makes no thread checks, and every instance opened on one file shares
 * the same Store and its objects.
 */
public class Realm implements Closeable {
    private static File directory;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Store> stores = new HashMap<>();

    private final Store store;

    private Realm(Store store) {
        this.store = store;
    }

    /** Sets where stores live and forgets the stores opened before (a new process, or a new test). */
    public static synchronized void init(Context context) {
        directory = context.getFilesDir();
        stores.clear();
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /** Opens the default store; one written with an older schema version goes through the migration first. */
    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init(Context) before using Realm");
        }
        RealmConfiguration config = defaultConfiguration;
        File file = new File(directory, config.name);
        Store store = stores.get(file.getPath());
        if (store == null) {
            store = Store.load(file);
            stores.put(file.getPath(), store);
        }
        // A stored version above the configured one is accepted and kept as it is, whereas Realm
        // refuses to open a file whose schema version is higher than the one configured.
        if (store.version < config.schemaVersion) {
            if (store.version >= 0 && config.migration != null) {
                // The migration gets a new DynamicRealm that is not bound to the store, so it can
                // neither read nor change any rows, unlike Realm, whose DynamicRealm reaches the
                // stored data.
                config.migration.migrate(new DynamicRealm(), store.version, config.schemaVersion);
            }
            store.version = config.schemaVersion;
            store.save();
        }
        return new Realm(store);
    }

    /** Nothing to release: the objects stay with the store. */
    @Override
    public void close() {
    }

    public void beginTransaction() {
        // A second beginTransaction only sets the flag again, whereas Realm throws
        // IllegalStateException when a write transaction is already open.
        store.inTransaction = true;
    }

    public void commitTransaction() {
        store.checkInTransaction();
        store.inTransaction = false;
        store.save();
    }

    /** Stores the object itself (it becomes the managed object) and returns it. */
    public <E extends RealmObject> E copyToRealm(E object) {
        store.checkInTransaction();
        if (object.store == store) {
            return object;
        }
        List<RealmObject> table = store.table(object.getClass());
        for (Field f : fields(object.getClass())) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                Object key = fieldValue(object, f.getName());
                for (RealmObject row : table) {
                    if (key != null && key.equals(fieldValue(row, f.getName()))) {
                        throw new IllegalArgumentException("Primary key value already exists: " + key);
                    }
                }
            }
        }
        object.store = store;
        table.add(object);
        return object;
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>((List<E>) (List<?>) store.table(clazz));
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field f : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    static Object fieldValue(Object object, String fieldName) {
        try {
            Field f = object.getClass().getDeclaredField(fieldName);
            f.setAccessible(true);
            return f.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Invalid field name: " + fieldName, e);
        }
    }

    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    static final class Store {
        final File file;
        final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
        long version = -1;
        boolean inTransaction;

        private Store(File file) {
            this.file = file;
        }

        List<RealmObject> table(Class<?> clazz) {
            List<RealmObject> table = tables.get(clazz);
            if (table == null) {
                table = new ArrayList<>();
                tables.put(clazz, table);
            }
            return table;
        }

        void checkInTransaction() {
            if (!inTransaction) {
                throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
            }
        }

        /** Writes each object as a map of field name to value, keyed by class name. */
        void save() {
            HashMap<String, ArrayList<HashMap<String, Object>>> data = new HashMap<>();
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
                    ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
                    for (RealmObject object : table.getValue()) {
                        HashMap<String, Object> row = new HashMap<>();
                        for (Field f : fields(table.getKey())) {
                            row.put(f.getName(), f.get(object));
                        }
                        rows.add(row);
                    }
                    data.put(table.getKey().getName(), rows);
                }
                out.writeLong(version);
                out.writeObject(data);
            } catch (Exception e) {
                throw new IllegalStateException("Could not write " + file, e);
            }
        }

        @SuppressWarnings("unchecked")
        static Store load(File file) {
            Store store = new Store(file);
            if (!file.exists()) {
                return store;
            }
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                store.version = in.readLong();
                Map<String, List<Map<String, Object>>> data = (Map<String, List<Map<String, Object>>>) in.readObject();
                for (Map.Entry<String, List<Map<String, Object>>> table : data.entrySet()) {
                    Class<?> clazz = Class.forName(table.getKey(), true, Realm.class.getClassLoader());
                    for (Map<String, Object> row : table.getValue()) {
                        RealmObject object = (RealmObject) clazz.getDeclaredConstructor().newInstance();
                        for (Field f : fields(clazz)) {
                            if (row.containsKey(f.getName())) {
                                f.set(object, row.get(f.getName()));
                            }
                        }
                        object.store = store;
                        store.table(clazz).add(object);
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Could not read " + file, e);
            }
            return store;
        }
    }
}
