/*
 * A checked exception that carries only a message about invalid modification.
 */
package com.fenrimex.cpichealth.cordova.plugin.file;

public class InvalidModificationException extends Exception {
public InvalidModificationException(final String message) {
	super(message);
}

}
