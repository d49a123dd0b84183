package com.dorsadex.odf2.core.cdi;

/**
 * Stand-in for the framework's marker of a module whose {@code @Provides} methods feed the injector.
 */
public interface OdfModule {
}
