/*
 * Room access to the purchase table: inserts replace by orderId, status lists come oldest first by
 * createTime, and updates change one column by orderId.
 */
package com.renrinex.android.asdk.core.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public abstract class PurchaseDao {
    /**
     * With REPLACE, a second insert with the same orderId overwrites the earlier row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(PurchaseEntity purchase);

    @Query("SELECT * FROM purchase WHERE status = :status ORDER BY createTime")
    public abstract List<PurchaseEntity> listPurchasesWithStatus(int status);

    /**
     * Both codes must match. For example, (2, 0) is what listPurchasesNeedConfirm asks for.
     */
    @Query("SELECT * FROM purchase WHERE status = :status AND confirmStatus = :confirmStatus ORDER BY createTime")
    public abstract List<PurchaseEntity> listPurchasesWithStatus(int status, int confirmStatus);

    /**
     * Ids with no row are skipped, so the result may be shorter than orderIds.
     */
    @Query("SELECT * FROM purchase WHERE orderId IN (:orderIds)")
    public abstract List<PurchaseEntity> listPurchasesByIds(List<String> orderIds);

    /**
     * An orderId with no row updates nothing and raises no error.
     */
    @Query("UPDATE purchase SET status = :status WHERE orderId = :orderId")
    public abstract void updateStatus(String orderId, int status);

    @Query("UPDATE purchase SET confirmStatus = :confirmStatus WHERE orderId = :orderId")
    public abstract void updateConfirmStatus(String orderId, int confirmStatus);

    /** Verified purchases their channel has not confirmed yet. */
    public List<PurchaseEntity> listPurchasesNeedConfirm() {
        return listPurchasesWithStatus(2, 0);
    }
}
