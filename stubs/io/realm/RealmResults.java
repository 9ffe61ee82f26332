/*
 * Stand-in for Realm Java's io.realm.RealmResults (see Realm): the live answer of a query. It
 * reads the file again after each write; listeners hear of each commit on the looper of the
 * thread that made the query.
 */
package io.realm;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    final Realm realm;
    private final RealmQuery<E> query;
    private volatile boolean loaded;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    private List<E> rows = Collections.emptyList();
    private long rowsVersion = -1;

    RealmResults(Realm realm, RealmQuery<E> query, boolean loaded) {
        this.realm = realm;
        this.query = query;
        this.loaded = loaded;
    }

    private synchronized List<E> rows() {
        if (!loaded) {
            return Collections.emptyList();
        }
        long version = realm.store.version;
        // Field writes inside a transaction do not move the version, so read again then.
        if (version != rowsVersion || realm.isInTransaction()) {
            rows = query.select();
            rowsVersion = version;
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    /** Iterates over the rows as they are now, so deleting while iterating is safe. */
    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(rows()).iterator();
    }

    public boolean isLoaded() {
        return loaded;
    }

    void load() {
        loaded = true;
        deliver();
    }

    /** Deletes every object in the results; true when there was any. */
    public boolean deleteAllFromRealm() {
        realm.checkWriting();
        List<E> doomed = new ArrayList<>(rows());
        for (E object : doomed) {
            realm.store.delete(object);
        }
        return !doomed.isEmpty();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        if (realm.handler == null) {
            throw new IllegalStateException("Listeners need a Looper thread.");
        }
        listeners.add(listener);
        realm.store.watch(this);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            realm.store.unwatch(this);
        }
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        realm.store.unwatch(this);
    }

    void post() {
        realm.handler.post(this::deliver);
    }

    private void deliver() {
        if (!loaded || realm.isClosed()) {
            return;
        }
        for (RealmChangeListener<RealmResults<E>> listener : listeners) {
            listener.onChange(this);
        }
    }

    /**
     * Emits these results now (loaded or not) and again after each change; on a thread without a
     * looper it emits them once.
     */
    public Flowable<RealmResults<E>> asFlowable() {
        if (realm.handler == null) {
            return Flowable.just(this);
        }
        return Flowable.create(emitter -> {
            RealmChangeListener<RealmResults<E>> listener = results -> {
                if (!emitter.isCancelled()) {
                    emitter.onNext(results);
                }
            };
            addChangeListener(listener);
            emitter.setCancellable(() -> realm.handler.post(() -> removeChangeListener(listener)));
            emitter.onNext(this);
        }, BackpressureStrategy.LATEST);
    }
}
