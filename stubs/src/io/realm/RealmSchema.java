// Stand-in for Realm (io.realm), which needs native code and cannot run here. The in-process store keeps
// plain Java objects, so its schema is the classes themselves and this handle offers nothing to change.
package io.realm;

public class RealmSchema {
    RealmSchema() {
    }
}
