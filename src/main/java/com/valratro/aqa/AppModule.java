package com.valratro.aqa;

import com.valratro.utils.image.CacheProvider;
import com.valratro.utils.system.AccountProvider;
import com.valratro.utils.system.impl.GoogleAccountProviderImpl;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

/**
 * Bindings no other module makes: preferences, the device account and the image caches.
 */
public class AppModule extends AbstractModule {

    @Override
    protected void configure() {
        // Bound to itself so the injector builds it, and its own @Singleton keeps one instance.
        bind(AppPreferences.class);
        // Every AccountProvider injection gets the Google implementation.
        bind(AccountProvider.class).to(GoogleAccountProviderImpl.class);
        // One provider for the whole app, so every screen shares the same caches.
        bind(CacheProvider.class).in(Singleton.class);
    }
}
