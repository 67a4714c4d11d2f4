package com.stripe.offlinemode.storage;

import hb.o0_2;

/**
 * Stores one account id, readable directly or through the state-flow getter.
 */
public interface OfflineKeyValueStore {
    void saveAccountId(String accountId);

    o0_2<String> getSavedAccountIdStateFlow();

    String getAccountId();

    void clear();
}
