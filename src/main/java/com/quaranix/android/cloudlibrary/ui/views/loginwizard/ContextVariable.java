package com.quaranix.android.cloudlibrary.ui.views.loginwizard;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a wizard step whose value is carried to the later steps. When a step is done,
 * its marked fields are stored by field name, and each later step gets them in its fields of the
 * same name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ContextVariable {
}
