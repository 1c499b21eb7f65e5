/*
 * Runtime-retained type annotation, inherited by subclasses, whose value names an adapter class.
 * It is declared as a raw Class, so any class is accepted.
 */
package com.seldatra.android.network.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 为类型指定适配器类
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface TypeAdapter {

    Class value();
}
