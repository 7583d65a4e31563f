/*
 * Stand-in for the phone's local message connection com.nokia.mid.s40.io.LocalMessageProtocolConnection,
 * which Connector.open("localmsg://...") returns: each message sent to the service gets one reply.
 */
package com.nokia.mid.s40.io;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface LocalMessageProtocolConnection extends Connection {
	void send(byte[] data, int off, int len) throws IOException;

	/** Copies the next reply into buf and returns its length. */
	int receive(byte[] buf) throws IOException;
}
