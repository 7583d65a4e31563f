/*
 * Stand-in for the phone's sensor service behind Connector.open("localmsg://nokia.sensor"). MicroEmulator
 * opens a URL of scheme "localmsg" with the class org.microemu.cldc.localmsg.Connection (this class must be
 * on the emulator's own class path). It answers ProtocolVersion, FindSensors (one accelerometer, channels
 * axis_x, axis_y, axis_z in g), RegisterForDataNotification and UnregisterNotifications.
 * While registered it reads the system property "sensor.tilt" = "x,y,z" (in g, e.g. "0,0.65,-0.76") once
 * every interval and writes that sample into the registration's shared memory: bytes 0-3 hold the offset
 * of the newest 16-byte frame, a frame holds the sample index and x, y, z times 10000 as float bits, all
 * little endian. While the property is unset no sample is written.
 */
package org.microemu.cldc.localmsg;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.s40.io.SharedLocalProtocolMemory;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, LocalMessageProtocolConnection {
	/** Frames in each shared memory ring. */
	private static final int FRAMES = 16;
	private static int nextRegistration = 1;
	private final Hashtable registrations = new Hashtable();
	private byte[] reply;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
		if (!name.equals("localmsg://nokia.sensor")) {
			throw new ConnectionNotFoundException(name);
		}
		return this;
	}

	/** Reads one request and keeps its reply for receive(). */
	public synchronized void send(byte[] data, int off, int len) throws IOException {
		DataDecoder request = new DataDecoder("Conv-BEB", data, off, len);
		DataEncoder answer = new DataEncoder("Conv-BEB");
		request.getStart(14);
		String method = request.getString(13);
		answer.putStart(14, "event");
		if (method.equals("ProtocolVersion")) {
			// version 1.x is served
			answer.put(10, "status", request.getString(11).startsWith("1.") ? "OK" : "Error");
			answer.put(11, "version", "1.0");
		} else {
			answer.put(13, "name", method);
			answer.put(5, "trans_id", request.getInteger(5));
			if (method.equals("FindSensors")) {
				findSensors(request, answer);
			} else if (method.equals("RegisterForDataNotification")) {
				register(request, answer);
			} else if (method.equals("UnregisterNotifications")) {
				unregister(request, answer);
			} else {
				throw new IOException("Unknown request " + method);
			}
		}
		answer.putEnd(14, "event");
		reply = answer.getData();
	}

	public synchronized int receive(byte[] buf) throws IOException {
		if (reply == null) {
			throw new IOException("No reply pending");
		}
		int length = reply.length;
		System.arraycopy(reply, 0, buf, 0, length);
		reply = null;
		return length;
	}

	/** Ends every registration of this connection. */
	public synchronized void close() {
		for (Enumeration e = registrations.elements(); e.hasMoreElements();) {
			((Sampler) e.nextElement()).active = false;
		}
		registrations.clear();
	}

	private void findSensors(DataDecoder request, DataEncoder answer) throws IOException {
		boolean found = request.getString(11).equals("acceleration");
		answer.put(10, "status", found ? "OK" : "InvalidSearchCriterion");
		answer.put(5, "sensor_count", found ? 1 : 0);
		answer.putStart(16, "sensors");
		if (found) {
			answer.putStart(14, "sensor");
			answer.put(5, "sensor_uid", 1);
			answer.put(11, "context_type", "user");
			answer.put(11, "quantity", "acceleration");
			answer.put(11, "model", "sensor.tilt");
			answer.put(5, "connection_type", 1);
			answer.put(11, "description", "Acceleration read from the system property sensor.tilt");
			answer.put(11, "location", "phone");
			answer.put(11, "vendor", "stand-in");
			answer.put(11, "version", "1.0");
			answer.put(8, "maxSamplingRate", 20.0);
			answer.put(7, "min_interval", 50);
			answer.put(11, "access_type", "read");
			answer.put("availability", true);
			answer.put(5, "channel_count", 3);
			answer.putStart(16, "channels");
			for (char axis = 'x'; axis <= 'z'; axis++) {
				answer.putStart(14, "channel");
				answer.put(11, "name", "axis_" + axis);
				answer.put(8, "accuracy", 0.0001);
				answer.put(5, "data_type", 1);
				answer.put(4, "precision", 4);
				answer.put(11, "unit", "g");
				answer.put(5, "range_count", 1);
				answer.putStart(16, "ranges");
				answer.putStart(14, "range");
				answer.put(9, "min", -2.0);
				answer.put(9, "max", 2.0);
				answer.put(9, "resolution", 0.0001);
				answer.putEnd(14, "range");
				answer.putEnd(16, "ranges");
				answer.putEnd(14, "channel");
			}
			answer.putEnd(16, "channels");
			answer.putEnd(14, "sensor");
		}
		answer.putEnd(16, "sensors");
	}

	private void register(DataDecoder request, DataEncoder answer) throws IOException {
		if (request.getInteger(5) != 1) {
			answer.put(10, "status", "IncorrectSensorID");
			return;
		}
		Sampler sampler = new Sampler((int) request.getInteger(7));
		registrations.put(new Integer(sampler.id), sampler);
		answer.put(10, "status", "OK");
		answer.put(5, "registration_id", sampler.id);
		answer.put(12, "memory", sampler.handle);
		answer.put(7, "buffer_size", FRAMES);
		new Thread(sampler).start();
	}

	private void unregister(DataDecoder request, DataEncoder answer) throws IOException {
		Sampler sampler = (Sampler) registrations.remove(new Integer((int) request.getInteger(5)));
		if (sampler != null) {
			sampler.active = false;
		}
		answer.put(10, "status", sampler != null ? "OK" : "IncorrectSubscriptionID");
	}

	/** Samples sensor.tilt every interval ms into the next frame of its shared memory ring. */
	private static class Sampler implements Runnable {
		final int id = nextRegistration++;
		final String handle = "nokia.sensor/" + id;
		final byte[] memory = new byte[16 + 16 * FRAMES];
		final int interval;
		volatile boolean active = true;

		Sampler(int interval) {
			this.interval = interval;
			new SharedLocalProtocolMemory(handle, memory);
		}

		public void run() {
			for (int index = 0; active; index++) {
				String tilt = System.getProperty("sensor.tilt");
				if (tilt != null) {
					try {
						String[] xyz = tilt.split(",");
						float x = Float.parseFloat(xyz[0].trim()), y = Float.parseFloat(xyz[1].trim()), z = Float.parseFloat(xyz[2].trim());
						int offset = 16 + 16 * (index % FRAMES);
						synchronized (memory) {
							putInt(offset, index);
							putInt(offset + 4, Float.floatToIntBits(x * 10000));
							putInt(offset + 8, Float.floatToIntBits(y * 10000));
							putInt(offset + 12, Float.floatToIntBits(z * 10000));
							putInt(0, offset);
						}
					} catch (RuntimeException e) {
						System.out.println("sensor.tilt must be x,y,z in g, not " + tilt);
					}
				}
				try {
					Thread.sleep(interval);
				} catch (InterruptedException e) {
				}
			}
		}

		private void putInt(int at, int value) {
			for (int i = 0; i < 4; i++) {
				memory[at + i] = (byte) (value >> (8 * i));
			}
		}
	}
}
