/*
 * Stand-in for Realm Java's io.realm.Realm (Realm is served but cannot run on the JVM: it needs
 * native libraries and a bytecode transformer). A Realm file lives in memory for the run
 * (RealmStore), so what was stored is there again when the same file name is opened later.
 * getInstance gives each thread one counted instance per file, as Realm does. Writes need a
 * transaction; one thread writes at a time. Not rebuilt: a cancelled transaction keeps what it
 * wrote, and field writes to stored objects are not checked for a transaction.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Realm implements Closeable {

    private static final ThreadLocal<Map<String, Realm>> OPEN = ThreadLocal.withInitial(HashMap::new);

    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "realm-async-transaction");
        thread.setDaemon(true);
        return thread;
    });

    private final RealmConfiguration configuration;
    final RealmStore store;
    /** The looper of the thread that opened this instance, or null on a thread without one. */
    final Handler handler;
    private int references;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
        Looper looper = Looper.myLooper();
        handler = looper == null ? null : new Handler(looper);
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    /** Realm sets up its native library and files here; the in-memory stand-in needs neither. */
    public static void init(android.content.Context context) {
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        Map<String, Realm> open = OPEN.get();
        Realm realm = open.get(configuration.getRealmFileName());
        if (realm == null) {
            realm = new Realm(configuration, RealmStore.open(configuration));
            open.put(configuration.getRealmFileName(), realm);
        }
        realm.references++;
        return realm;
    }

    /** Each getInstance is matched by a close; the last one closes the instance. */
    @Override
    public void close() {
        if (references == 0) {
            return;
        }
        if (--references == 0) {
            if (inTransaction) {
                cancelTransaction();
            }
            OPEN.get().remove(configuration.getRealmFileName(), this);
            store.forget(this);
        }
    }

    public boolean isClosed() {
        return references == 0;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /** Queries always read the file as it stands, so there is nothing to bring up to date. */
    public void refresh() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("Cannot refresh a Realm instance inside a transaction.");
        }
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        store.writeLock.lock();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkWriting();
        try {
            store.storeLinked();
        } finally {
            inTransaction = false;
            store.writeLock.unlock();
        }
        store.committed();
    }

    public void cancelTransaction() {
        checkWriting();
        inTransaction = false;
        store.writeLock.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (inTransaction) {
                cancelTransaction();
            }
            throw e;
        }
    }

    /**
     * Runs the transaction on a background thread with its own instance; the callbacks come back
     * on this instance's looper.
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess,
                                        Transaction.OnError onError) {
        checkOpen();
        if (handler == null) {
            throw new IllegalStateException("Async transaction callbacks need a Looper thread.");
        }
        WRITER.execute(() -> {
            Throwable error = null;
            Realm realm = Realm.getInstance(configuration);
            try {
                realm.executeTransaction(transaction);
            } catch (Throwable e) {
                error = e;
            } finally {
                realm.close();
            }
            Throwable failure = error;
            handler.post(() -> {
                if (failure == null) {
                    if (onSuccess != null) onSuccess.onSuccess();
                } else if (onError != null) {
                    onError.onError(failure);
                }
            });
        });
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        checkWriting();
        return store.copyIn(object, false, new IdentityHashMap<>());
    }

    /** Needs a @PrimaryKey: the stored object with the same key is overwritten. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkWriting();
        if (object != null && RealmStore.primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        return store.copyIn(object, true, new IdentityHashMap<>());
    }

    public void insertOrUpdate(RealmModel object) {
        copyToRealmOrUpdate(object);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E object) {
        checkOpen();
        checkManaged(object);
        return (E) store.copyOut(object, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        checkOpen();
        if (objects == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        Map<Object, Object> done = new IdentityHashMap<>();
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            checkManaged(object);
            copies.add((E) store.copyOut(object, done));
        }
        return copies;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    private void checkManaged(Object object) {
        if (object == null || RealmStore.storeOf(object) != store) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
    }

    void checkOpen() {
        if (references == 0) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    void checkWriting() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
