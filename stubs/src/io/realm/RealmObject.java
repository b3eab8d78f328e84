// Stand-in for Realm (io.realm), which needs native code and cannot run here: base class of the stored
// model classes. An object stored by Realm.copyToRealm knows its store, so it can delete itself.
package io.realm;

public abstract class RealmObject {
    Realm.Store store;

    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("This object is not managed by Realm");
        }
        store.checkInTransaction();
        store.table(getClass()).remove(this);
        store = null;
    }
}
