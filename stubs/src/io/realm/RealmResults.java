// Stand-in for Realm (io.realm), which needs native code and cannot run here: the rows a query found.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final List<E> rows;

    RealmResults(List<E> rows) {
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /** Sorts on a field read by reflection; null values come first in ascending order. */
    public RealmResults<E> sort(final String fieldName, final Sort sortOrder) {
        List<E> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, (a, b) -> {
            int c = Realm.compare(Realm.fieldValue(a, fieldName), Realm.fieldValue(b, fieldName));
            return sortOrder == Sort.DESCENDING ? -c : c;
        });
        return new RealmResults<>(sorted);
    }
}
