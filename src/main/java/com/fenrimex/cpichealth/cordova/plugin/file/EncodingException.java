/*
 * A checked exception that carries only a message about encoding.
 */
package com.fenrimex.cpichealth.cordova.plugin.file;

public class EncodingException extends Exception {
public EncodingException(final String message) {
	super(message);
}

}
