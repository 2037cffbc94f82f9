/*
 * Room row for one purchase, keyed by orderId, with conversions to and from Purchase. from copies
 * every field of the Purchase except status, which the caller supplies. toPurchase copies every
 * field back, status included.
 */
package com.renrinex.android.asdk.core.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.renrinex.android.asdk.base.Purchase;

/**
 * A paid purchase kept until it is verified and confirmed.
 * status: 1 = needs verify, 2 = verified (or needs no verify), waits for confirm.
 * confirmStatus: 0 = not confirmed, 1 = confirmed by its channel.
 */
@Entity(tableName = "purchase")
public class PurchaseEntity {
    /**
     * As the primary key, orderId makes PurchaseDao.insert replace any row with the same id.
     */
    @PrimaryKey
    @NonNull
    public String orderId = "";
    @NonNull
    public String productId = "";
    @NonNull
    public String userId = "";
    @NonNull
    public String price = "";
    @NonNull
    public String token = "";
    public long channelId;
    @NonNull
    public String channelOrderId = "";
    public int status;
    public int confirmStatus;
    public String channelExtraData;
    /**
     * createTime sets the order of PurchaseDao's status lists.
     */
    public long createTime;

    /**
     * The status argument is stored instead of the Purchase's own, while confirmStatus is taken
     * from the Purchase. For example, passing 2 stores the row as verified and waiting for
     * confirm.
     */
    public static PurchaseEntity from(Purchase purchase, int status) {
        PurchaseEntity entity = new PurchaseEntity();
        entity.orderId = purchase.getOrderId();
        entity.productId = purchase.getProductId();
        entity.userId = purchase.getUserId();
        entity.price = purchase.getPrice();
        entity.token = purchase.getToken();
        entity.channelId = purchase.getChannelId();
        entity.channelOrderId = purchase.getChannelOrderId();
        entity.status = status;
        entity.confirmStatus = purchase.getConfirmStatus();
        entity.channelExtraData = purchase.getChannelExtraData();
        entity.createTime = purchase.getCreateTime();
        return entity;
    }

    public Purchase toPurchase() {
        // The arguments follow Purchase's constructor order, with status and confirmStatus placed
        // after channelOrderId.
        return new Purchase(orderId, productId, userId, price, token, channelId, channelOrderId,
                status, confirmStatus, channelExtraData, createTime);
    }
}
