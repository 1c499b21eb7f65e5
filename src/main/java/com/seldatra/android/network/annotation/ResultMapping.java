/*
 * Runtime-retained field annotation whose value gives the name that field maps to, so reflection
 * can read it.
 */
package com.seldatra.android.network.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段映射，value 为映射的字段名
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ResultMapping {

    String value();
}
