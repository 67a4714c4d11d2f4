/*
 * Data-access contract for stored offline payment intent request entities. Methods that take a
 * Continuation and return Object are the Java-facing form of Kotlin suspending functions. The
 * Continuation's type argument gives the real result, such as a Long from insert or a Boolean from
 * hasMorePaymentsAfter. Methods that return Flow are plain calls that hand back a stream to
 * collect. Lookups are keyed by account id, offline id, payment intent id or row id.
 */
package com.stripe.offlinemode.storage;

import com.stripe.proto.model.offline_mode.OfflinePaymentIntentRequest;

import kotlinx.coroutines.flow.Flow;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import java.util.Date;
import java.util.List;

public interface OfflinePaymentIntentRequestDao {
    Object insert(OfflinePaymentIntentRequestEntity offlinePaymentIntentRequestEntity, Continuation<? super Long> continuation);

    Object insertAll(OfflinePaymentIntentRequestEntity[] offlinePaymentIntentRequestEntities, Continuation<? super List<Long>> continuation);

    Object update(OfflinePaymentIntentRequestEntity offlinePaymentIntentRequestEntity, Continuation<? super Unit> continuation);

    Object delete(OfflinePaymentIntentRequestEntity offlinePaymentIntentRequestEntity, Continuation<? super Unit> continuation);

    Object deleteByRowId(long rowId, Continuation<? super Unit> continuation);

    Object deleteByOfflineOrPaymentIntentId(String offlineOrPaymentIntentId, Continuation<? super Unit> continuation);

    /**
     * Takes an array, so several payment intent ids go in one call; the Integer result arrives
     * through the continuation.
     */
    Object softDeleteByPaymentId(String[] paymentIntentIds, Continuation<? super Integer> continuation);

    Object getPaymentIntentIdForOfflineId(String offlineId, Continuation<? super String> continuation);

    Object getByOfflineIdAndType(String offlineId, OfflinePaymentIntentRequest.PaymentIntentRequestType requestType, Continuation<? super OfflinePaymentIntentRequestEntity> continuation);

    Flow<List<OfflinePaymentIntentRequestEntity>> getByAccountId(String accountId);

    Object getAll(int limit, int offset, String accountId, Continuation<? super List<OfflinePaymentIntentRequestEntity>> continuation);

    /**
     * Every stored value, including the request bytes and iv, is passed as a separate argument
     * alongside rowId, not as an entity.
     */
    Object updatePaymentIntentId(long rowId, String paymentIntentId, String offlineId, long connectionId, OfflinePaymentIntentRequest.PaymentIntentRequestType requestType, String accountId, byte[] request, byte[] iv, Continuation<? super Unit> continuation);

    /**
     * Emits single entities, unlike the list-emitting flows around it.
     */
    Flow<OfflinePaymentIntentRequestEntity> fetchNextPaymentToForward(String accountId);

    Flow<List<OfflinePaymentIntentRequestEntity>> fetchUnProcessedOfflinePayments(String accountId);

    Flow<Long> getMostRecentRowId(String accountId);

    Object deleteOrphanedPayments(String offlineId, Date updatedAt, Continuation<? super Unit> continuation);

    Object getConnectionIds(String accountId, Continuation<? super List<Long>> continuation);

    Object hasMorePaymentsAfter(String accountId, long currentRowId, String excludeOfflineId, Continuation<? super Boolean> continuation);

    Object restoreSoftDeletedPayments(String accountId, Continuation<? super Unit> continuation);
}
