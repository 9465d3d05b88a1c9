/*
 * A checked exception that carries only a message about a type mismatch.
 */
package com.fenrimex.cpichealth.cordova.plugin.file;

public class TypeMismatchException extends Exception {
public TypeMismatchException(final String message) {
	super(message);
}

}
