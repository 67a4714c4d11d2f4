/*
 * Supplies a TerminalLogWriter by passing a resolved LogLevel and LogWriter to OfflineLogModule's
 * provideTerminalLogWriter method. get() resolves both providers and calls the static
 * provideTerminalLogWriter, which returns the module's result only after checkNotNullFromProvides
 * has been applied to it.
 */
package com.stripe.offlinemode.dagger;

import com.stripe.core.stripeterminal.log.writer.LogWriter;
import com.stripe.core.stripeterminal.log.writer.TerminalLogWriter;
import com.stripe.loggingmodels.LogLevel;

import javax.inject.Provider;

import app.di.providers.Factory;
import app.di.providers.Preconditions;

public final class OfflineLogModule_ProvideTerminalLogWriterFactory implements Factory<TerminalLogWriter> {
    private final Provider<LogLevel> logLevelProvider;
    private final Provider<LogWriter> logWriterProvider;

    public OfflineLogModule_ProvideTerminalLogWriterFactory(Provider<LogLevel> provider, Provider<LogWriter> provider2) {
        this.logLevelProvider = provider;
        this.logWriterProvider = provider2;
    }

    public static OfflineLogModule_ProvideTerminalLogWriterFactory create(Provider<LogLevel> provider, Provider<LogWriter> provider2) {
        return new OfflineLogModule_ProvideTerminalLogWriterFactory(provider, provider2);
    }

    public static TerminalLogWriter provideTerminalLogWriter(LogLevel logLevel, LogWriter logWriter) {
        // OfflineLogModule.INSTANCE is a single shared module object, so this factory holds no
        // module reference of its own.
        TerminalLogWriter provideTerminalLogWriter = OfflineLogModule.INSTANCE.provideTerminalLogWriter(logLevel, logWriter);
        // The module's result passes through checkNotNullFromProvides before it leaves the
        // factory, so any handling of a null writer happens here, at provision time.
        Preconditions.checkNotNullFromProvides(provideTerminalLogWriter);
        return provideTerminalLogWriter;
    }

    @Override // javax.inject.Provider
    public TerminalLogWriter get() {
        return provideTerminalLogWriter(this.logLevelProvider.get(), this.logWriterProvider.get());
    }
}
