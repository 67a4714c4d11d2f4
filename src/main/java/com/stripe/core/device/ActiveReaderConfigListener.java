/*
 * Contract for offline reader configuration: setReaderOfflineConfig takes a serial number with its
 * config, and getReaderConfigFlow exposes a Flow of serial-number and config pairs.
 */
package com.stripe.core.device;

import com.stripe.proto.terminal.terminal.pub.message.config.OfflineConfigPb;

import kotlinx.coroutines.flow.Flow;

import kotlin.Pair;

public interface ActiveReaderConfigListener {
  Flow<Pair<String, OfflineConfigPb.ReaderOfflineConfigPb>> getReaderConfigFlow();

  void setReaderOfflineConfig(String serialNum,
      OfflineConfigPb.ReaderOfflineConfigPb readerOfflineConfig);
}
