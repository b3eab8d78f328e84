// Stand-in for Realm (io.realm), which needs native code and cannot run here: the store as a migration sees it.
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
