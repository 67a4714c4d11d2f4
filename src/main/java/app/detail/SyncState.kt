/*
 * A sealed set of three singleton states (idle, loading and failed), so a when over it can be
 * exhaustive.
 */
package app.detail

sealed class SyncState {
    object IdleState : SyncState()
    object LoadingState : SyncState()
    object FailedState : SyncState()
}
