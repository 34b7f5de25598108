// Stand-in for the module annotation library's @ServiceImpl (com.razerdp.annotations.modules).
package com.razerdp.annotations.modules;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a module service implementation.
 */
@Target(ElementType.TYPE)
public @interface ServiceImpl {
}
