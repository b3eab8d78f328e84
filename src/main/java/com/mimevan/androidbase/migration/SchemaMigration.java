/*
 * Realm calls migrate when the stored schema version differs; below version 3 it only fetches the
 * schema and increments the local oldVersion.
 */
package com.mimevan.androidbase.migration;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

/*
* Realm 数据库版本迁移
* */

public class SchemaMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        realm.getSchema();
        // 第一次迁移
        if (oldVersion < 3) {
            oldVersion++;
        }
    }
}
