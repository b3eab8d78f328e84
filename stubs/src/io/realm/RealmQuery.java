// Stand-in for Realm (io.realm), which needs native code and cannot run here: a filter over the rows of
// one class, taken when Realm.where is called. Fields are read by reflection.
package io.realm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final List<E> rows;

    RealmQuery(List<E> rows) {
        this.rows = new ArrayList<>(rows);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        for (Iterator<E> it = rows.iterator(); it.hasNext(); ) {
            Object v = Realm.fieldValue(it.next(), fieldName);
            if (v == null ? value != null : !v.equals(value)) {
                it.remove();
            }
        }
        return this;
    }

    /** The largest value of a numeric field, or null when no row has one. */
    public Number max(String fieldName) {
        Object max = null;
        for (E row : rows) {
            Object v = Realm.fieldValue(row, fieldName);
            if (v != null && (max == null || Realm.compare(v, max) > 0)) {
                max = v;
            }
        }
        return (Number) max;
    }

    public E findFirst() {
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(rows);
    }
}
