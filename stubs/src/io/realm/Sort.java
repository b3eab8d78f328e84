// Stand-in for Realm (io.realm), which needs native code and cannot run here: sort order of RealmResults.sort.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
