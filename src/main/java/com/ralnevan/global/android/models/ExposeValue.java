package com.ralnevan.global.android.models;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @hide
 *
 * Exposes a field or getter to {@link JSONBuilder} under the given name. A dotted name such as
 * "evpl.error" puts the value into the object under "evpl".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface ExposeValue {
    String name();
}
