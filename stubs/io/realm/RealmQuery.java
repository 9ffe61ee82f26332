/*
 * Stand-in for Realm Java's io.realm.RealmQuery (see Realm): conditions on field values, read by
 * reflection from the stored objects.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmModel> {

    private final Realm realm;
    private final Class<E> type;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private Field sortField;

    RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return equal(fieldName, value);
    }

    private RealmQuery<E> equal(String fieldName, Object value) {
        // Only a field declared on the class itself is found, so a dotted path through links,
        // which Realm accepts, throws here. A value whose type differs from the field is compared
        // rather than rejected as Realm does.
        Field field = RealmStore.field(type, fieldName);
        conditions.add(o -> RealmStore.sameValue(RealmStore.get(field, o), value));
        return this;
    }

    /** Ascending, nulls first. */
    public RealmQuery<E> sort(String fieldName) {
        sortField = RealmStore.field(type, fieldName);
        return this;
    }

    public RealmResults<E> findAll() {
        realm.checkOpen();
        return new RealmResults<>(realm, this, true);
    }

    /** The results are empty and not loaded until this thread's looper runs the query. */
    public RealmResults<E> findAllAsync() {
        realm.checkOpen();
        if (realm.handler == null) {
            throw new IllegalStateException("Async queries need a Looper thread.");
        }
        RealmResults<E> results = new RealmResults<>(realm, this, false);
        realm.handler.post(results::load);
        return results;
    }

    public E findFirst() {
        realm.checkOpen();
        List<E> rows = select();
        return rows.isEmpty() ? null : rows.get(0);
    }

    @SuppressWarnings("unchecked")
    List<E> select() {
        return (List<E>) (List<?>) realm.store.select(type, conditions, sortField);
    }
}
