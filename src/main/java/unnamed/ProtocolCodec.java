package unnamed;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;

import java.io.IOException;

/**
 * ProtocolVersion message of the sensor service at {@link SensorMessages#sensorUrl}. The request
 * carries the client's protocol version; the reply carries a status ("OK", or "Error" when the
 * service does not serve that version) and the service's own version.
 */
public class ProtocolCodec {

	/** Encodes the ProtocolVersion request for the given version, e.g. "1.0". */
	public static byte[] encode(String version) throws IOException {
		DataEncoder request = new DataEncoder("Conv-BEB");
		request.putStart(14, "event");
		request.put(13, "name", "ProtocolVersion");
		request.put(11, "version", version);
		request.putEnd(14, "event");
		return request.getData();
	}

	/**
	 * Decodes a ProtocolVersion reply into {status, version}. A reply that cannot be read gives
	 * {"Error"}.
	 */
	public static Object[] decode(byte[] data, int off, int len) {
		try {
			DataDecoder reply = new DataDecoder("Conv-BEB", data, off, len);
			reply.getStart(14);
			String status = reply.getString(10);
			String version = reply.getString(11);
			reply.getEnd(14);
			return new Object[] {status, version};
		} catch (IOException e) {
			return new Object[] {"Error"};
		}
	}
}
