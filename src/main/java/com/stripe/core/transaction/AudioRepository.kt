/*
 * Relays audio alert requests to listeners: each onRequestProduceAudioTone call launches a
 * coroutine on the IO dispatcher that emits the alert into a shared flow, exposed read-only as
 * audioTone.
 */
package com.stripe.core.transaction

import com.stripe.core.dagger.IO
import com.stripe.core.hardware.status.AudioAlertType
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

class AudioRepository(
    @IO io: CoroutineDispatcher
) {
    private val coroutineScope = CoroutineScope(io)

    /**
     * With no replay or buffer, alerts emitted while nothing collects are dropped.
     */
    private val _audioTone = MutableSharedFlow<AudioAlertType>()
    val audioTone: SharedFlow<AudioAlertType> = _audioTone

    fun onRequestProduceAudioTone(audioAlertType: AudioAlertType) {
        coroutineScope.launch {
            _audioTone.emit(audioAlertType)
        }
    }
}
