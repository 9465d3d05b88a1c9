/*
 * A checked exception that carries only a message about existing files.
 */
package com.fenrimex.cpichealth.cordova.plugin.file;

public class FileExistsException extends Exception {

	public FileExistsException(final String msg) {
		super(msg);
	}

}
