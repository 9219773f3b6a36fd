package com.ralnevan.global.android.models;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * @hide
 *
 * a retention indicator for object exposures
 */
@Inherited
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ExposeAsObject {

}
