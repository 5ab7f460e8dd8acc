/*
 * Checked exception that carries only a message describing a persistence failure.
 */
package org.eclipse.paho.android.service.sample;

public class PersistenceException extends Exception {

	private static final long serialVersionUID = 5326458803268855071L;

	public PersistenceException(String message) {
		super(message);
	}
}
