/*
 * A checked exception that carries only a message when modification is not allowed.
 */
package com.fenrimex.cpichealth.cordova.plugin.file;

public class NoModificationAllowedException extends Exception {
public NoModificationAllowedException(final String message) {
	super(message);
}

}
