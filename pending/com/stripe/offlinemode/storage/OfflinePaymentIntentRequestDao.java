package com.stripe.offlinemode.storage;

import com.stripe.proto.model.offline_mode.OfflinePaymentIntentRequest;

import hb.h_2;

import ja.y_2;

import ma.d_2;

import java.util.Date;
import java.util.List;

public interface OfflinePaymentIntentRequestDao {
    Object insert(OfflinePaymentIntentRequestEntity offlinePaymentIntentRequestEntity, d_2<? super Long> continuation);

    Object insertAll(OfflinePaymentIntentRequestEntity[] offlinePaymentIntentRequestEntities, d_2<? super List<Long>> continuation);

    Object update(OfflinePaymentIntentRequestEntity offlinePaymentIntentRequestEntity, d_2<? super y_2> continuation);

    Object delete(OfflinePaymentIntentRequestEntity offlinePaymentIntentRequestEntity, d_2<? super y_2> continuation);

    Object deleteByRowId(long rowId, d_2<? super y_2> continuation);

    Object deleteByOfflineOrPaymentIntentId(String offlineOrPaymentIntentId, d_2<? super y_2> continuation);

    /**
     * Takes several ids at once. restoreSoftDeletedPayments is the per-account counterpart.
     */
    Object softDeleteByPaymentId(String[] paymentIntentIds, d_2<? super Integer> continuation);

    Object getPaymentIntentIdForOfflineId(String offlineId, d_2<? super String> continuation);

    Object getByOfflineIdAndType(String offlineId, OfflinePaymentIntentRequest.PaymentIntentRequestType requestType, d_2<? super OfflinePaymentIntentRequestEntity> continuation);

    h_2<List<OfflinePaymentIntentRequestEntity>> getByAccountId(String accountId);

    /**
     * limit and offset page through one account's rows. A full listing needs repeated calls with a
     * growing offset.
     */
    Object getAll(int limit, int offset, String accountId, d_2<? super List<OfflinePaymentIntentRequestEntity>> continuation);

    /**
     * Takes every stored column alongside rowId, not just the new id. request and iv are passed
     * together and must be changed as a pair.
     */
    Object updatePaymentIntentId(long rowId, String paymentIntentId, String offlineId, long connectionId, OfflinePaymentIntentRequest.PaymentIntentRequestType requestType, String accountId, byte[] request, byte[] iv, d_2<? super y_2> continuation);

    h_2<OfflinePaymentIntentRequestEntity> fetchNextPaymentToForward(String accountId);

    h_2<List<OfflinePaymentIntentRequestEntity>> fetchUnProcessedOfflinePayments(String accountId);

    h_2<Long> getMostRecentRowId(String accountId);

    Object deleteOrphanedPayments(String offlineId, Date updatedAt, d_2<? super y_2> continuation);

    Object getConnectionIds(String accountId, d_2<? super List<Long>> continuation);

    /**
     * excludeOfflineId leaves one offline id out of the check.
     */
    Object hasMorePaymentsAfter(String accountId, long currentRowId, String excludeOfflineId, d_2<? super Boolean> continuation);

    Object restoreSoftDeletedPayments(String accountId, d_2<? super y_2> continuation);
}
