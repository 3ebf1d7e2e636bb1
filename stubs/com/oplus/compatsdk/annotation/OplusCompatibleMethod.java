// Stands in for the vendor compat SDK's marker (com.oplus.compatsdk.annotation): it marks the
// hooks the SDK may replace per OS version; it has no effect here.
package com.oplus.compatsdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface OplusCompatibleMethod {
}
