package unnamed;

import com.nokia.mid.s40.io.LocalMessageProtocolConnection;

import java.io.IOException;

/**
 * Defines the URL of the service to be used for sending messages.
 */
public class SensorMessages {
	/**
	 * Constant definition used to determine the SAPI server's URL.
	 */
	public static String sensorUrl = "localmsg://nokia.sensor";

	/**
	 * Defines the success status.
	 */
	public static String okStatus = "OK";

	/**
	 * Defines invalid search criterion error.
	 */
	public static String errInvalidSearchCriterion = "InvalidSearchCriterion";

	/**
	 * Defines notification already registered error.
	 */
	public static String errNotificationAlreadyRegistered = "NotificationAlreadyRegistered";

	/**
	 * Defines sensor unavailable error.
	 */
	public static String errSensorUnavailable = "SensorUnavailable";

	/**
	 * Defines sensor incorrect id error.
	 */
	public static String errIncorrectSensorId = "IncorrectSensorID";

	/**
	 * Defines incorrect id error.
	 */
	public static String errIncorrectRequestId = "IncorrectRequestID";

	/**
	 * Defines incorrect subscription id error.
	 */
	public static String errIncorrectSubscriptionId = "IncorrectSubscriptionID";

	/**
	 * Defines invalid condition error.
	 */
	public static String errInvalidCondition = "InvalidCondition";

	/**
	 * Sends the message to SAPI server.
	 * 
	 * @param data
	 *            - message data
	 * @return received message - byte array
	 * @throws Exception
	 *             - all the occurring errors.
	 */
	public static byte[] sendAndReceive(
			LocalMessageProtocolConnection connection, byte[] data) {
		// Every failure is rethrown through sneakyThrow, so the checked IOException leaves this
		// method without a throws clause.
		try {
			byte[] receivedData = null;

			try {
				// Each catch rethrows the same exception type, appending the original message to a
				// context message.
				connection.send(data, 0, data.length);
			} catch (ArrayIndexOutOfBoundsException e) {
				throw new ArrayIndexOutOfBoundsException(
						"The offset or length are negative or would result in an attempt to move beyond"
								+ " the end of the supplied data buffer.\nErrLog: " + e.getMessage());
			} catch (IOException e) {
				throw new IOException(
						"I/O error occurs, or the connection is closed.\nErrLog: " + e.getMessage());
			} catch (NullPointerException e) {
				throw new NullPointerException("Data is null.\nErrLog: " + e.getMessage());
			}

			// The reply is received into a fixed 8192-byte buffer and copied out at the length
			// that receive returned.
			byte[] buffer = new byte[8192];

			int count = 0;
			try {
				count = connection.receive(buffer);
			} catch (IOException e) {
				throw new IOException(
						"I/O during sending data to SAPI Server.\nErrLog: " + e.getMessage());
			}

			receivedData = new byte[count];

			for (int i = 0; i < count; i++) {
				receivedData[i] = buffer[i];
			}

			return receivedData;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows any exception, checked or not, without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		// The cast is unchecked and erased, so the compiler treats the throw as unchecked. The
		// method never returns. The return type lets callers write "throw sneakyThrow(t)".
		throw (T) thrown;
	}
}
