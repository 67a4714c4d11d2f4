// Stand-in for the card-reader SDK's SettingsRepository / TransactionManager / TransactionRepository types; the SDK is not served.
package com.stripe.core.transaction

interface SettingsRepository
interface TransactionManager
interface TransactionRepository
