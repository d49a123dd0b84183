package com.dorsadex.odf2.commons;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Stand-in for the framework's qualifier of its default service instances.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface OdfDefault {
}
