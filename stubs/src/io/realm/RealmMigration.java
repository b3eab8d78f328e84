// Stand-in for Realm (io.realm), which needs native code and cannot run here: the hook that runs when a
// store written with an older schema version is opened.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
