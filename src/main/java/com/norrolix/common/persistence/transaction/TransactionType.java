package com.norrolix.common.persistence.transaction;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How a DAO or service method is run: {@link #REQUIRED} (the default for a method without the
 * annotation) runs it in a transaction on the session's connection, joining one that is already
 * open; {@link #NO_TRANSACTION} runs it as it is, in the connection's current commit mode.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.TYPE })
public @interface TransactionType {

	String REQUIRED = "REQUIRED";

	String NO_TRANSACTION = "NO_TRANSACTION";

	// Left out, the method or type runs as REQUIRED, the same as a method without the annotation.
	String value() default REQUIRED;
}
