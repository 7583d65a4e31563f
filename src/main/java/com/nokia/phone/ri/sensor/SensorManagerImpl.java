package com.nokia.phone.ri.sensor;

import com.nokia.mid.appl.sa.tool.Log;
import com.nokia.sensor.interfaces.ChannelInfo;
import com.nokia.sensor.interfaces.Condition;
import com.nokia.sensor.interfaces.ConditionListener;
import com.nokia.sensor.interfaces.SensorConnection;
import com.nokia.sensor.interfaces.SensorInfo;
import com.nokia.sensor.interfaces.SensorListener;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Single manager that polls sensors for registered listeners. As a SensorListener itself, it also
 * applies push registry urls when a sensor becomes available.
 */
public class SensorManagerImpl implements ConditionListener, SensorListener, Runnable {

	/** Marks a slot whose sensor connection is currently not open. */
	private static final Object placeholder = new Object();

	static boolean debugEnabled = false;
	private static final SensorInfoImpl[] EMPTY_INFOS = new SensorInfoImpl[0];
	private static final String[] restrictedSensorTypes = {
		"javax.microedition.sensor.ProtectedSensor",
		"javax.microedition.sensor.PrivateSensor"
	};
	private static final char[] reservedUrlChars = {';', '/', '?', ':', '@', '&', '=', '+', '$', ','};
	/** Pause of the polling thread between rounds, taken from a system property. */
	private static final int pollSleepMillis = System.getProperty("microedition.sensor.manager.sleep") == null
	        ? 0 : Integer.parseInt(System.getProperty("microedition.sensor.manager.sleep"));
	/**
	 * 8, the length of "channel=", which is where the channel name starts within a channel
	 * definition.
	 */
	private static final int CHANNEL_PREFIX_LENGTH = "channel=".length();
	private static SensorManagerImpl instance;
	/** Per listener a vector of the sensor infos it is registered for. */
	private static Vector registeredInfos = new Vector();
	/** Per listener a vector of open connections or placeholders, parallel to registeredInfos. */
	private static Vector connectionsPerListener = new Vector();
	private static Vector pushRegistryEntries = new Vector();
	private static Vector listeners = new Vector();

	private static Hashtable connectionsByInfo = null;
	private static Hashtable activeConnections = null;
	private static Hashtable pushConnections = null;

	/**
	 *	Creates the manager and starts its polling thread.
	 */
	private SensorManagerImpl() {
		// The polling thread starts when the single instance is created and runs for as long as
		// the program does.
		Thread thread = new Thread(this);
		thread.start();
	}

	/** Returns the single manager, creating it on first use. */
	public static SensorManagerImpl getInstance() {
		if (instance == null) {
			instance = new SensorManagerImpl();
		}
		return instance;
	}

	/**
	 *	Finds the sensors measuring the given quantity, optionally restricted to a context type.
	 *
	 *	@param quantityName  quantity to look for, or null for all sensors
	 *	@param contextType   "ambient", "device", "user" or null
	 *
	 *	@return the matching sensors
	 */
	public static SensorInfo[] findSensors(String quantityName, String contextType) {
		if ((contextType != null) && (!contextType.equals("ambient")) && (!contextType.equals("device")) && (!contextType
		                                                                                                     .equals("user"))) {
			throw new IllegalArgumentException("SensorManager.findSensors(): illegal contextType provided " + contextType);
		}

		Log.log("Find sensor: " + quantityName);

		SensorInfo[] sensors = lookupSensorInfos(quantityName);

		if (contextType == null) {
			return sensors;
		} else {
			Vector v = new Vector();
			for (int i = 0; i < sensors.length; i++) {
				if (sensors[i].getContextType().equals(contextType)) {
					v.addElement(sensors[i]);
				}
			}

			// No sensors of the given contextType found
			int size = v.size();
			// When nothing matches, the shared empty array is returned, never null.
			if (size == 0) {
				return EMPTY_INFOS;
			} else {
				SensorInfoImpl[] foundSensors = new SensorInfoImpl[size];
				int i = 0;
				for (Enumeration e = v.elements(); e.hasMoreElements();) {
					// Everything returned by lookupSensorInfos must be a SensorInfoImpl, or this
					// cast throws ClassCastException.
					foundSensors[i] = (SensorInfoImpl)e.nextElement();
					i++;
				}
				return foundSensors;
			}
		}
	}

	/**
	 *	Opens a specific sensor depending on the SensorInfo.
	 *
	 *	@param	sensorInfo  information about the sensor to open
	 *
	 *	@return a connection to the specified sensor
	 */
	public static synchronized SensorConnection openConnection(SensorInfo sensorInfo) {
		Log.log("Getting SensorConnection");

		// check permissions
		if (!isPermitted(sensorInfo)) {
			throw new SecurityException("The application is not permitted to get the sensor");
		}

		SensorConnection connection = null;
		// Connections are cached per SensorInfo, so opening the same sensor again returns the
		// started connection without starting it a second time.
		if (connectionsByInfo == null) {
			connectionsByInfo = new Hashtable();
		} else {
			connection = (SensorConnection)connectionsByInfo.get(sensorInfo);
		}
		// return existing active sensor
		if (connection != null) {
			return connection;
		}

		if (connection == null) {
			String fqn = (String)sensorInfo.getProperty("com.nokia.className");
			Log.log("SensorManagerImpl: getSensor " + fqn);

			try {
				// The class named by "com.nokia.className" needs a public no-argument constructor.
				// A failed creation returns null rather than throwing.
				Class cls = Class.forName(fqn);
				connection = (SensorConnection)cls.newInstance();
			} catch (ClassNotFoundException ex) {
				ex.printStackTrace();
				Log.log("Sensor creation failed don't obfuscate com.nokia.phone.ri.sensor.Accelerometer. ");
				Log.log("Sensor creation failed. " + ex.toString());
				Log.log("Sensor creation failed. " + ex.getMessage());

				return null;
			} catch (Exception e) {
				e.printStackTrace();
				Log.log("Sensor creation failed. " + e.toString());
				Log.log("Sensor creation failed. " + e.getMessage());

				return null;
			}
		}

		Log.log("SensorManagerImpl: getSensor before activate");
		((AbstractSensor)connection).startSensor();
		Log.log("SensorManagerImpl: getSensor after activate");

		// Only connections that have been started are cached.
		connectionsByInfo.put(sensorInfo, connection);
		return connection;
	}

	/**
	 *	Removes a listener together with its registered sensors and connections.
	 *
	 *	@param listener  the listener to remove
	 *
	 *	@throws NullPointerException if listener is null
	 */
	public synchronized void removeListener(SensorListener listener) {
		if (listener == null) {
			throw new NullPointerException();
		}
		int index = -1;
		synchronized (listeners) {
			index = listeners.indexOf(listener);
			if (index > -1) {
				listeners.removeElementAt(index);
				// All three vectors are removed at the same index so they stay parallel.
				connectionsPerListener.removeElementAt(index);
				registeredInfos.removeElementAt(index);
			}
		}
	}

	/**
	 *	Polls the registered sensors and notifies listeners when a sensor
	 *	becomes available or unavailable.
	 */
	public void run() {
		while (true) {
			try {
				// With the property unset the pause is 0 ms, so rounds follow each other without
				// delay while listeners exist.
				Thread.sleep(pollSleepMillis);
			} catch (Exception ex) {
			}
			// Any Throwable in a round is swallowed so the polling thread keeps running, and the
			// round is repeated after the next sleep.
			try {
				int counter = 0;

				// Blocks until a listener is registered. addPushEntry notifies this object, and
				// the count is checked again after every wake-up, including interrupts.
				while (getListeners().size() < 1) {
					counter++;
					try {
						waitForEntries();
					} catch (Exception e) {
						if (debugEnabled) {
							e.printStackTrace();
						}
					}
				}

				if (debugEnabled) {
					System.out.println("SensorManagerImpl: run() - listeners exist");
				}
				SensorListener listener;

				Vector connections;
				int listenerIndex = 0;

				synchronized (this) {
				for (Enumeration e = getListeners().elements(); e.hasMoreElements();) {
					listener = (SensorListener)e.nextElement();
					// listeners, connectionsPerListener and registeredInfos are parallel, so
					// element i of each belongs to the same listener.
					connections = (Vector)getConnectionLists().elementAt(listenerIndex);
					int connectionIndex = 0;

					for (Enumeration e2 = connections.elements(); e2.hasMoreElements(); connectionIndex++) {
						SensorConnection connection = null;
						Object placeHolder = e2.nextElement();
						// Slots are compared by identity with the shared placeholder. A
						// placeholder slot is retried every round until the sensor opens and
						// reports itself connected.
						if (placeHolder == ((Object)placeholder)) {
							SensorInfo info = getSensorInfoAt(listenerIndex, connectionIndex);
							if ((connection = openCheckedConnection(info)) != null) {
								connections.setElementAt(connection, connectionIndex);
								if (debugEnabled) {
									System.out.println("sensorAvailable: " + info.getDescription());
								}
								listener.sensorAvailable(info);
							}
						} else {
							try {
								connection = (SensorConnection)placeHolder;
							} catch (Exception cce) {
								// cast error
								if (debugEnabled) {
									cce.printStackTrace();
								}

								connections.setElementAt(placeholder, connectionIndex);
								continue;
							}

							try {
								// An exception from isConnected is handled like a lost connection.
								if (((AbstractSensor)connection).isConnected()) {
									continue;
								}
							} catch (Exception ex) {
								if (debugEnabled) {
									ex.printStackTrace();
								}
							}

							SensorInfo info = getSensorInfoAt(listenerIndex, connectionIndex);
							if (debugEnabled) {
								System.out.println("sensorUnavailable: " + info.getDescription());
							}
							// The listener is told before the slot is reset and the connection
							// closed. Errors from close are ignored.
							listener.sensorUnavailable(info);
							connections.setElementAt(placeholder, connectionIndex);
							try {
								((SensorConnection)connection).close();
							} catch (Exception e2ui) {
								if (debugEnabled) {
									e2ui.printStackTrace();
								}
							}
						}
					}
					listenerIndex++;
				}
				}
			} catch (Throwable re) {
			}
		}
	}

	/**
	 *	Registers the push entry of the sensor and, if its url carries
	 *	channels and conditions, adds them to the sensor's channels.
	 *
	 *	@param sensor  the sensor that became available
	 */
	public void sensorAvailable(SensorInfo sensor) {
		// The sensor must carry a "pushRegistryEntry" Vector whose first element is the url
		// string.
		String entryString = (String)((Vector)sensor.getProperty("pushRegistryEntry")).elementAt(0);

		// if sensor url contains conditions they are added
		if (entryString.indexOf("?") == -1) {
			// no conditions, re-register the push entry
			removePushEntry(entryString);
			addPushEntry(entryString);
			return;
		}

		AbstractSensor connection = (AbstractSensor)openConnection(sensor);
		// url has channels and/or conditions so they must updated too

		int index = entryString.indexOf("?");
		String parametersString = (index < 0) ? null : entryString.substring(index + 1);
		if (parametersString == null) {
			return;
		}

		// A url without a channel, or with a condition that fails to parse, clears conditions and
		// listeners on every channel of the sensor.
		try {
			addPushChannels(sensor, entryString);
		} catch (IllegalArgumentException iae) {
			if (debugEnabled) {
				iae.printStackTrace();
			}
			releaseChannels(sensor);
		}

		ChannelInfo[] supportedChannels = sensor.getChannelInfos();
		int k = 0;
		for (int j = supportedChannels.length; k < j; k++) {
			// Only channels that ended up with conditions get the manager as their condition
			// listener.
			if (((ChannelImpl)connection.getChannel(supportedChannels[k])).getConditions().length > 0) {
				((ChannelImpl)connection.getChannel(supportedChannels[k])).setListener(instance);
			}
		}

		if (debugEnabled) {
			System.out.println("SensorManagerImpl: pushConditionListener set.");
		}

		connectionsByInfo.put(sensor, connection);
	}

	/**
	 *	@param sensor  the sensor that became unavailable
	 */
	public void sensorUnavailable(SensorInfo sensor) {
		// not used here
	}

	/**
	 *	@param	sensor  the sensor to close connection to
	 */
	static synchronized void closeSensor(SensorInfo sensor) {
		if (connectionsByInfo.containsKey(sensor)) {
			SensorConnection connection = null;
			try {
				// The sensor is already cached at this point, so openConnection returns the
				// existing connection instead of creating one.
				connection = openConnection(sensor);
			} catch (Exception e) {
			}

			connectionsByInfo.remove(sensor);
			if (activeConnections != null) {
				activeConnections.remove(connection);
			}
			if (pushConnections != null) {
				pushConnections.remove(connection);
			}
		}
	}

	/**
	 *	@param	sensor  SensorInfo of sensor
	 *	@param	sensorUrl   sensor url
	 *
	 *	@throws IllegalArgumentException if the url is corrupted
	 */
	private static void addPushChannels(SensorInfo sensor, String sensorUrl) {
		/*	Apart from requiring at least one channel, the loop assumes
		 * 	that the url is well formed and makes no further checks.
		 */
		int currentIndex = sensorUrl.indexOf("channel=");
		if (currentIndex < 0) {
			throw new IllegalArgumentException("sensorUrl corrupted: channels missing");
		}

		// Each channel definition runs from one "channel=" to just before the '&' that precedes
		// the next one. For example, "?channel=a&p&q&channel=b&r&s" gives "channel=a&p&q" and
		// "channel=b&r&s".
		while (currentIndex >= 0) {
			int nextIndex = sensorUrl.indexOf("channel=", currentIndex + 1);
			addPushChannel(sensor, (nextIndex < 0) ? sensorUrl.substring(currentIndex)
			               : sensorUrl.substring(currentIndex, nextIndex - 1));
			currentIndex = sensorUrl.indexOf("channel=", currentIndex + 1);
		}
	}

	/**
	 *	@param	sensor  SensorInfo of sensor
	 *	@param	tmp	 channel definition
	 */
	private static void addPushChannel(SensorInfo sensor, String tmp) {
		String channelName = null;
		// located after "channel=" and before "&" (if exists)
		int separatorIndex = tmp.indexOf("&");
		// A definition without '&' carries no conditions and is skipped. For "channel=x" the index
		// is -1, which is below 8, so it returns here.
		if (separatorIndex < CHANNEL_PREFIX_LENGTH) {
			return;
		}

		// For "channel=a&p&q" the name is "a" and the condition part is "p&q".
		channelName = tmp.substring(CHANNEL_PREFIX_LENGTH, separatorIndex);

		ChannelInfo channel = ((SensorInfoImpl)sensor).findChannel(channelName);

		String condition = tmp.substring(separatorIndex + 1); // to be passed to parseConditions

		Vector conditions = null;

		conditions = parseConditions(condition);

		SensorConnection connection = null;

		try {
			connection = openConnection(sensor);
		} catch (Exception e) {
		}

		try {

			// An exception here stops the remaining conditions of this channel. It is printed, not
			// passed on, so the other channels are still processed.
			for (int i = 0, size = conditions.size(); i < size; i++) {
				((ChannelImpl)connection.getChannel(channel))
				.addCondition((Condition)conditions.elementAt(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *	Adds a registry entry to the array pushRegistryEntries.
	 *
	 *	@param entry    the string to add to the array
	 */
	private synchronized void addPushEntry(String entry) {
		// Each entry is stored once. notify runs even for a duplicate, and both this method and
		// waitForEntries lock this object, as notify requires.
		if (!pushRegistryEntries.contains(entry)) {
			if (debugEnabled) {
				System.out.println("SensorManagerImpl: addPushEntry");
			}
			pushRegistryEntries.addElement(entry);
		}

		notify();
	}

	/**
	 * Wait for entries ...
	 */
	private synchronized void waitForEntries() {
		try {
			// There is no timeout: the thread waits until addPushEntry notifies or it is
			// interrupted.
			wait();
		} catch (Exception e) {
			if (debugEnabled) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *	Look for sensors according to quantity
	 */
	private static SensorInfo[] lookupSensorInfos(String quantity) {
		if (quantity != null) { // if null, return all sensors
			return findSensorsByType(quantity);
		} else {
			// A null quantity lists only the accelerometer.
			return new SensorInfo[] {Accelerometer.createSensorInfo()};
		}
	}

	/**
	 *	Opens the sensor and returns the connection only if it is connected;
	 *	otherwise the connection is closed.
	 *
	 *	@param sensor  the sensor to open
	 *
	 *	@return the connected connection, or null
	 */
	private SensorConnection openCheckedConnection(SensorInfo sensor) {
		SensorConnection connection = null;
		try {
			connection = openConnection(sensor);
			if (debugEnabled) {
				System.out.println("SensorManagerImpl:getCheckedConnection - connection got= " + connection);
			}
		} catch (Exception e) {
			// could not connect via class name
			if (debugEnabled) {
				e.printStackTrace();
			}
			return null;
		}

		try {
			// A null from openConnection fails this call and falls through to return null.
			if (((AbstractSensor)connection).isConnected()) {
				return connection;
			}
		} catch (Exception e) {
			if (debugEnabled) {
				e.printStackTrace();
			}
		}

		// A connection that opened but is not connected is closed before null is returned.
		if (connection != null) {
			try {
				((SensorConnection)connection).close();
			} catch (Exception e2ui) {
				if (debugEnabled) {
					e2ui.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 *	Parses the conditions of one channel definition of a sensor url.
	 *
	 *	@param  tmp the condition part of the channel definition
	 *
	 *	@return the parsed conditions
	 *
	 *	@throws IllegalArgumentException if a condition cannot be parsed
	 */
	private static Vector parseConditions(String tmp) {
		String conditionString = null;
		int index = 0, nextIndex = 0;
		int separatorIndex;
		Vector conditions = new Vector();

		// Each condition spans two '&'-separated fields, so the loop moves two fields at a time.
		// For example, "a=1&b=2&c=3&d=4" yields "a=1&b=2" and "c=3&d=4". A string without any '&'
		// yields an empty vector.
		while ((separatorIndex = tmp.indexOf("&", index + 1)) >= 0) {
			nextIndex = tmp.indexOf("&", separatorIndex + 1);
			conditionString = (nextIndex < 0) ? tmp.substring(index) : tmp.substring(index, nextIndex);
			index = (nextIndex < 0) ? separatorIndex : nextIndex;

			Condition condition = ChannelImpl.parseCondition(conditionString);
			if (condition == null) {
				throw new IllegalArgumentException("Sensor url is corrupted: check conditions");
			}
			if (debugEnabled) {
				System.out.println("SensorManagerImpl:addPushConditionsOfOneChannel " + ChannelImpl.conditionToString(condition));
			}

			index += 1;
			conditions.addElement(condition);
		}

		return conditions;
	}

	/// ------- Implicit accessor methods starts here -------

	/**
	 *	Returns the connection vectors, one per listener.
	 */
	private static synchronized Vector getConnectionLists() {
		return connectionsPerListener;
	}

	/// ------- Implicit accessor methods ends here -------

	/**
	 *	Returns the registered sensor info vectors, one per listener.
	 */
	private static synchronized Vector getRegisteredInfoLists() {
		return registeredInfos;
	}

	/**
	 * Returns the sensors measuring the given quantity.
	 */
	private static SensorInfo[] findSensorsByType(String type) {
		SensorInfo retVal = null;
		if (type.equals("acceleration")) {
			retVal = Accelerometer.createSensorInfo();
		}

		if (retVal != null) {
			return new SensorInfo[] {retVal};
		} else {
			return EMPTY_INFOS;
		}
	}

	/**
	 * Returns the sensor registered at the given position, or null if there is none.
	 *
	 * @return SensorInfo
	 */
	private synchronized SensorInfo getSensorInfoAt(int listenerIndex, int connectionIndex) {
		// An index past either vector gives null instead of an exception.
		Object res = (getRegisteredInfoLists().size() <= listenerIndex) ? null : getRegisteredInfoLists
		             ().elementAt(listenerIndex);
		if (res == null) {
			return null;
		}

		Vector infoVector = (Vector)res;
		if (infoVector.size() < 1) {
			return null;
		}

		res = (infoVector.size() <= connectionIndex) ? null : infoVector.elementAt(connectionIndex);
		if (res == null) {
			return null;
		}

		return (SensorInfo)res;
	}

	// ------- Implicit accessor method for listeners -------

	/**
	 *	Returns the registered listeners.
	 */
	private static synchronized Vector getListeners() {
		return listeners;
	}

	// ------- Implicit accessor method for listeners ends here -------

	/**
	 * Checks the permission property of the sensor; a missing or unreadable
	 * value permits access.
	 *
	 * @return boolean
	 */
	private static boolean isPermitted(SensorInfo sensorInfo) {
		String permit = null;

		try {
			// A non-String value fails the cast and permits access. A missing value makes parseInt
			// fail, which also permits. Among numbers only 1 permits: "1" is allowed, "0" or "2"
			// is denied.
			Object o = sensorInfo.getProperty("com.nokia.permission");
			permit = (String)o;
		} catch (Exception e) {
			return true;
		}

		int permitInt;
		try {
			permitInt = Integer.parseInt(permit);
		} catch (Exception e) {
			return true;
		}

		if (permitInt == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Clears the conditions and listeners of all channels of the sensor.
	 */
	private synchronized void releaseChannels(SensorInfo sensor) {
		AbstractSensor connection = (AbstractSensor)openConnection(sensor);
		ChannelInfo[] supportedChannels = sensor.getChannelInfos();
		ChannelImpl channel;
		for (int i = 0, j = supportedChannels.length; i < j; i++) {
			channel = (ChannelImpl)connection.getChannel(supportedChannels[i]);
			channel.clearConditions();
			channel.removeListener();
		}
	}

	/**
	 * @param entryString Entry string to be removed
	 */
	private synchronized void removePushEntry(String entryString) {
		// This works on the manager's own registration, found by its position among the listeners.
		// pushRegistryEntries is not changed.
		int myIndex = listeners.indexOf(this);
		if (myIndex == -1) {
			return;
		}

		try {
			Vector sensors = (Vector)registeredInfos.elementAt(myIndex);

			for (Enumeration e = ((Vector)sensors.clone()).elements(); e.hasMoreElements();) {
				SensorInfoImpl info = (SensorInfoImpl)e.nextElement();
				Object value = info.getProperty("pushRegistryEntry");
				if (value != null && ((Vector)value).contains(entryString)) {
					// Only urls containing '?' had channel conditions set, so only those need
					// releasing.
					if (entryString.indexOf("?") > -1) {
						releaseChannels(info);
					}
					int slot = sensors.indexOf(info);
					sensors.removeElementAt(slot);
					((Vector)connectionsPerListener.elementAt(myIndex)).removeElementAt(slot);
				}
			}

			// Once no sensors are left, the manager removes itself from all three parallel
			// vectors.
			if (sensors.size() < 1) {
				removeListener(this);
			}
		} catch (Exception ex) {
			if (debugEnabled) {
				ex.printStackTrace();
			}
		}
	}

	static class ConditionHandler {
		private ConditionHandler() {}
	}
}
