/*
 * Room database at schema version 1 whose only table is PurchaseEntity, reached through
 * purchaseDao.
 */
package com.renrinex.android.asdk.core.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {PurchaseEntity.class}, version = 1, exportSchema = false)
public abstract class SDKDatabase extends RoomDatabase {
    public abstract PurchaseDao purchaseDao();
}
