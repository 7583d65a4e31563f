/*
 * Runs a polling sensor connection: a data thread executes run(), which calls populate() to fill
 * one DataImpl per channel through the subclass's readValues(), then either wakes a blocked
 * getData() caller or hands the data to a registered DataListener. getData(), setDataListener()
 * and reset() coordinate with that thread through the dataRequested and pendingNotify flags and
 * the object's monitor. Each configure() call stamps lastUpdateTime, and populate() restarts its
 * read loop whenever that stamp moves. Errors from reading are counted rather than thrown, and
 * getData() turns a non-zero count into an IOException.
 */
package com.nokia.phone.ri.sensor;

import com.nokia.mid.appl.sa.tool.Log;
import com.nokia.mid.s40.io.SharedLocalProtocolMemory;
import com.nokia.sensor.interfaces.Channel;
import com.nokia.sensor.interfaces.ChannelInfo;
import com.nokia.sensor.interfaces.Data;
import com.nokia.sensor.interfaces.DataListener;
import com.nokia.sensor.interfaces.SensorConnection;
import com.nokia.sensor.interfaces.SensorInfo;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Base for sensor connections. One data thread runs run() and fills dataImpls; callers either
 * block in getData() or get dataReceived() callbacks. State moves between OPENED, LISTENING,
 * CLOSING and CLOSED, and setState() enforces the allowed transitions.
 */
abstract class AbstractSensor implements SensorConnection, Runnable {

	/**
	 * Shared memory that isAvailable() probes and that subclasses read samples from in
	 * readValues(); close() and closeMemory() close it.
	 */
	public SharedLocalProtocolMemory protocolMemory = null;
	private static final Preferences defaultPreferences = new Preferences(1, 0, false, false, false);
	final static int[] emptyInts = new int[0];
	private static final Data[] emptyData = new DataImpl[0];
	/**
	 * One DataImpl per channel, replaced by configureBuffer() on every populate() pass;
	 * getCurrentData() hands this same array to callers and listeners.
	 */
	DataImpl[] dataImpls = null;
	private Hashtable channels;
	private DataListener listener;
	private DataPool pool;
	static SensorInfo sensorInfo;
	static final IllegalArgumentException invalidArgument = new IllegalArgumentException();
	/**
	 * Cap used only by the two-argument setDataListener(); the six-argument form checks against
	 * SensorInfo.getMaxBufferSize() instead.
	 */
	static int maxBufferSize = 256;
	static int currentIndex = -1;
	private static boolean debug = SensorManagerImpl.debugEnabled;
	//---boolean which tells if we have to read data (from getData method)
	private boolean dataRequested;
	//---boolean which tells if we have to notify listener
	private boolean pendingNotify;

	/** Number of errors occured during the reading process */
	private int errorCount;

	//---lock for data exchange
	private Object lock;
	/** Preferences for data acquisition process */
	private Preferences preferences;

	/** Current state of the sensor object. */
	private int state = OPENED;

	/** Timestamp of the last configuration request */
	private long lastUpdateTime;

	/**
	 * Defaults to 1 when the system property is absent; a non-numeric value makes Integer.parseInt
	 * throw during class initialisation. Values above 0 route buffer creation through the
	 * DataPool.
	 */
	static final int poolSize;

	{
		dataRequested = false;
		pendingNotify = false;
		errorCount = 0;
		lock = new Object();
		preferences = defaultPreferences;
		state = OPENED;
		lastUpdateTime = -1L;
		channels = new Hashtable();
		listener = null;
	}

	static {
		poolSize = System.getProperty("microedition.sensor.pool.size") == null ? 1 : Integer.parseInt(System.getProperty("microedition.sensor.pool.size"));
	}

	/**
	 * State indicating that the connection has been closed.
	 * 
	 * @see #getState()
	 */
	public final static int CLOSED = 4;

	/**
	 * State indicating that the connection has been opened, but no data listener registered yet.
	 * 
	 * @see #getState()
	 */
	public final static int OPENED = 1;

	/**
	 * State indicating that a data listener has been registered, and that data
	 * is being received.
	 * 
	 * @see #getState()
	 */
	public final static int LISTENING = 2;

	/**
	 * Transitional state between <code>LISTENING</code> and <code>CLOSED</code>.
	 * Performing an operation on a sensor connection in this state throws an
	 * <code>IOException</code>, so this state appears the same as
	 * <code>CLOSED</code> to applications.
	 * 
	 * @see #getState()
	 */
	public final static int CLOSING = 8;

	static String memoryHandle = null;

	/**
	 * Setting CLOSING first makes the loops in run() and getData() see the closing bitmask and
	 * exit before the memory and notifications are released, and CLOSED is set only after all of
	 * that succeeds. Throwables are swallowed, and only Exceptions get a stack trace.
	 */
	public void close() {
		if (getState() == CLOSED) {
			return;
		} else if (this.getState() == CLOSING) {
			this.setState(CLOSED);
			return;
		}
		try {
			this.setState(CLOSING);
			SensorManagerImpl.closeSensor(this.getSensorInfo());
			protocolMemory.close();
			closeMemory();
			if (this instanceof Accelerometer) {
				// unregisterNotifications() returning true is treated as failure, matching
				// registerForData() in startDataThread().
				if(((Accelerometer)this).unregisterNotifications()) {
					Log.info("Accelerometer UnregisterForDataNotification failed.");
				} else {
					Log.info("Accelerometer UnregisterForDataNotification success.");
				}
			} else {
				Log.info("NO Accelerometer found."); 
			}
			
			this.setState(CLOSED);
		} catch (Throwable t) {
			if (t instanceof Exception) {
				((Exception) t).printStackTrace();
			}
		}
	}

	/**
	 * Lazily creates and caches one ChannelImpl per ChannelInfo, so repeated calls with the same
	 * info return the same Channel.
	 */
	public Channel getChannel(final ChannelInfo info) {
		if (info == null) {
			throw new NullPointerException("SensorConnection.getChannel() called with null info");
		}
		final ChannelInfo[] infos = this.getSensorInfo().getChannelInfos();
		final int len = infos.length;
		for (int i = 0; i < len; ++i) {
			// Matching is by reference identity, so only the exact ChannelInfo objects held by
			// this connection's SensorInfo are accepted, not equal copies.
			if (info == infos[i]) {
				break;
			} else if (i == len - 1) {
				throw new IllegalArgumentException("Given info not found amongst valid ChannelInfo objects");
			}
		}
		if (this.channels.containsKey(info)) {
			return (Channel) this.channels.get(info);
		}
		final ChannelImpl channel = new ChannelImpl(this, info);
		this.channels.put(info, channel);
		return channel;
	}

	/**
	 * Blocking read: only allowed in OPENED, so it cannot be mixed with a registered listener.
	 * Checked exceptions such as IOException escape through sneakyThrow although the signature
	 * declares none.
	 */
	public Data[] getData(final int bufferSize, final long bufferingPeriod, final boolean accumulating, final boolean discardingOld, final boolean relative) {
		try {
			// CLOSED is 4 and CLOSING is 8, so the mask is 12; OPENED (1) and LISTENING (2) give 0
			// and pass, while either closing state gives a positive result.
			if ((getState() & (CLOSING | CLOSED)) > 0) {
				throw new IOException();
			}
			if (this.getState() != OPENED) {
				throw new IllegalStateException();
			}
			// A request needs at least a sample count or a period; with bufferSize 0 the period
			// alone sets the count later in computeBufferSize().
			if (bufferSize < 1 && bufferingPeriod < 1L) {
				throw new IllegalArgumentException("getData: bufferSize<1 && bufferingPeriod<1");
			}
			if (bufferSize > this.getSensorInfo().getMaxBufferSize()) {
				throw new IllegalArgumentException("getData: bufferSize too big =" + bufferSize);
			}
			// configure() also stamps lastUpdateTime, which restarts any populate() already in
			// progress so it reads with these settings.
			this.configure(bufferSize, bufferingPeriod, accumulating, discardingOld, relative);
			this.setDataRequested(true);
			// Blocks until run() has populated the buffers and cleared dataRequested, until
			// reset() clears it, or until the connection closes.
			while (this.isDataRequested() && ((getState() & (CLOSING | CLOSED)) <= 0)) {
				try {
					this.wait();
				} catch (Exception e) {
				}
			}
			synchronized (this.getLock()) {
				if (debug) {
					Log.info("AbstractSensor: returning populated data");
				}
				// populate() counts IOExceptions from readValues(); any error in the last pass
				// turns the whole request into an IOException and clears the count for the next
				// call.
				if (this.getErrorCount() > 0) {
					this.resetErrors();
					throw new IOException();
				}
				if ((getState() & (CLOSING | CLOSED)) > 0) {
					throw new IOException();
				}
				return this.getCurrentData();
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public SensorInfo getSensorInfo() {
		return sensorInfo;
	}

	/**
	 * CLOSING is reported as CLOSED, so to every caller, setState() included, the two look the
	 * same.
	 */
	public synchronized int getState() {
		if ((this.state == CLOSING)) {
			return CLOSED;
		}
		return this.state;
	}

	/**
	 * Dropping the listener makes hasPendingWork() false unless a request or notify is still
	 * pending, so run() goes back to waiting instead of polling.
	 */
	public synchronized void reset() {
		if ((getState() & (CLOSING | CLOSED)) > 0) {
			throw new IllegalStateException();
		}
		//---disable listener
		this.listener = null;
		//---set state and wakeup run
		this.setState(OPENED);
		// Clearing the flag also notifies, waking the data thread and any getData() caller
		// waiting on it.
		this.setDataRequested(false);
	}

	/**
	 * Each cycle waits for work, fills the buffers under the lock, releases a waiting getData() by
	 * clearing dataRequested, and pushes the data to the listener, then sleeps to hold roughly the
	 * sensor's sampling rate. The loop and thread end once the state reaches CLOSING or CLOSED.
	 */
	public void run() {
		long sleep = 0L;
		long starttime = 0L;
		while ((this.getState() & (CLOSING | CLOSED)) <= 0) {
			starttime = System.currentTimeMillis();
			try {
				while (!this.hasPendingWork() && ((this.getState() & (CLOSING | CLOSED)) <= 0)) {
					try {
						this.wait();
					} catch (Exception e) {
					}
				}
				// Clearing the flag on the way out also notifies, so a getData() caller waiting on
				// a closing connection wakes and throws IOException.
				if ((this.getState() & (CLOSING | CLOSED)) > 0) {
					this.setDataRequested(false);
					return;
				}

				synchronized (this.getLock()) {
					this.populate();
					if (debug) {
						Log.info("AbstractSensor:run() - populated");
					}
					this.setDataRequested(false);
				}
				// The listener is skipped for a pass that had read errors; the data is passed with
				// the third argument false.
				if ((this.getListener() != null) && (this.getErrorCount() < 1)) {
					(this.getListener()).dataReceived(this, this.getCurrentData(), false);
				}

			} catch (Exception e) {
				Log.info("Error:AbstractSensor:run(). " + e.getMessage());
			}
			// Period per sample in whole milliseconds: at 50 Hz, rate is 20; a pass taking 8 ms
			// sleeps 12, while one taking 17 ms gives 3 and is raised to the 5 ms floor. Rates
			// above 1000 give 0, so the floor always applies.
			final long rate = (1000 / sensorInfo.getSamplingRate());
			final long readTime = System.currentTimeMillis() - starttime;
			final long timer2Sleep = rate - readTime;
			if (debug) {
				Log.info("TIMER: timer2Sleep " + timer2Sleep + "#" + sensorInfo.getSamplingRate());
			}
			try {
				if (timer2Sleep < 5) {
					Thread.sleep(5);
				} else {
					Thread.sleep(timer2Sleep);
				}
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Convenience form with no buffering period (-1) and all flags off; the size is checked
	 * against the static cap of 256 before delegating.
	 */
	public synchronized void setDataListener(final DataListener listener, final int bufferSize) {
		if (listener == null) {
			throw new NullPointerException();
		}
		if (bufferSize < 1) {
			throw new IllegalArgumentException("setDataListener: bufferSize<1");
		}
		if (bufferSize > maxBufferSize) {
			throw new IllegalArgumentException("setDataListener: bufferSize too big =" + maxBufferSize);
		}
		this.setDataListener(listener, bufferSize, -1, false, false, false);
	}

	/**
	 * The listener is stored and the state set before configure(), so the data thread woken by
	 * notify() finds hasPendingWork() true and starts delivering on every cycle until reset() or
	 * close().
	 */
	public synchronized void setDataListener(final DataListener listener, final int bufferSize, final long bufferingPeriod, final boolean accumulating, final boolean discardingOld, final boolean relative) {
		if (listener == null) {
			throw new NullPointerException();
		}
		if (bufferSize < 1 && bufferingPeriod < 1L) {
			throw new IllegalArgumentException("setDataListener: bufferSize<1 && bufferingPeriod<1");
		}
		if (bufferSize > (getSensorInfo()).getMaxBufferSize()) {
			throw new IllegalArgumentException("setDataListener: bufferSize too big =" + bufferSize);
		}
		this.listener = listener;
		this.setState(LISTENING);
		this.configure(bufferSize, bufferingPeriod, accumulating, discardingOld, relative);
		this.notify();
	}

	void startSensor() {
		this.startDataThread();
	}

	/**
	 * For an Accelerometer, registerForData() returning true counts as an error, and then no data
	 * thread is started, so run() never executes for this connection.
	 */
	void startDataThread() {
		if(this instanceof Accelerometer) {
			boolean isError = ((Accelerometer)this).registerForData(); 
			if(isError) {
				Log.info("Create acc instance failed.");
				return;
			}
		}
		Log.info("Start data fetch thread");
		(new Thread(this)).start();
	}

	/** Closes the protocol memory, retrying up to 10 times on failure. */
	synchronized void closeMemory() {
		// At most 10 attempts; the loop stops at the first close() that does not throw.
		boolean isClosed = false;
		int exceptionCount = 0;
		while (!isClosed && (exceptionCount < 10)) {
			exceptionCount++;
			try {
				protocolMemory.close();
				isClosed = true;
			} catch (Exception e) {
				if (debug)
					e.printStackTrace();
			}
		}
	}

	Object getLock() {
		return this.lock;
	}

	void createDataPool() {
		this.pool = new DataPool(this.getSensorInfo(), poolSize);
	}

	/**
	 * Checks whether the sensor memory currently holds data that can be read.
	 * Note: this isn't same as isConnected().
	 */
	boolean isAvailable() {
		// A size of 0 or less, or any exception from getSize() or read(), means no data.
		int bufferSize = 0;
		try {
			bufferSize = protocolMemory.getSize();
			if (bufferSize <= 0) {
				return false;
			}
			// The read covers the whole reported size at offset 0 and its result is discarded; it
			// only proves the memory can be read.
			protocolMemory.read(bufferSize, 0);
			if (debug) {
				Log.info("AbstractSensor: isAvailable");
			}
			return true;
		} catch (Exception ioe) {
			if (debug)
				ioe.printStackTrace();
		}
		return false;
	}

	/**
	 * Checks whether the sensor is available and delivers enough valid data.
	 * False means sensor can not be opened.
	 */
	boolean isConnected() {
		// Probes the sensor with a blocking 10-sample getData() and rejects any channel with more
		// than errLimit invalid samples, so 4 invalid out of 10 fail the check.
		int bufferSize = 10;
		int errLimit = 3;
		Data[] data = new Data[0];
		if ((getState() & (CLOSING | CLOSED)) > 0) {
			return false;
		}
		// Retry the availability check a few times before giving up.
		for (int i = 0; i < 5; i++) {
			// Five attempts in total: a failure only returns false on the last one (i == 4); any
			// success moves on at once.
			if (!this.isAvailable()) {
				if (i > 3) {
					if (debug)
						Log.info("AbstractSensor: isConnected: is not available");
					return false;
				}
			} else {
				break;
			}
		}
		try {
			// Needs state OPENED. Otherwise getData() throws, and this returns false.
			data = this.getData(bufferSize, -1L, false, false, true);
		} catch(Exception e) {
			if (debug) {
				Log.info("AbstractSensor: " + this + " getData() fails");
				e.printStackTrace();
			}
			return false;
		}
		
		// An empty result comes from getCurrentData() when no DataImpl array exists or it has no
		// channels.
		if (data.length == 0) {
			return false;
		}
		int y = data.length;
		ChannelInfo info;
		Object[] values;
		int invalidCount = 0;
		// invalidCount is reset for each channel, so the limit applies per channel, not across all
		// of them.
		for(int i = 0; i < y; ++i) {
			invalidCount = 0;
			info =  data[i].getChannelInfo();
			if(info.getDataType() == 1) {
				data[i].getDoubleValues();
				try {
					// Exceptions in this branch are only logged, and the channel then counts as
					// valid; the int and object branches below have no such catch.
					for(int u = 0; u < bufferSize; ++u) {
						if(!data[i].isValid(u)) {
							++invalidCount;
						}
						if(invalidCount > errLimit) {
							if(debug) {
								Log.info("AbstractSensor: " + "invalid data value count exceeded limit - NOT connected");
							}
							return false;
						}
					}
				} catch(Exception e) {
					if(debug)
						e.printStackTrace();
				}
			}
			else if(info.getDataType() == 2) {
				int[] val = data[i].getIntValues();
				for(int u = 0; u < bufferSize; ++u) {
				
					if(debug) {
						Log.info("AbstractSensor:isConnected value["+u+"] ="+val[u]+" valid="+data[i].isValid(u));
					} 
					if(!data[i].isValid(u)) {
						++invalidCount;
					}
					
					if(invalidCount > errLimit) {
						return false;
					}
				}
				
			} else if(info.getDataType() == 4) {
				values = data[i].getObjectValues();
				for(int u = 0; u < bufferSize; ++u) {
				
					if(debug) {
						Log.info("AbstractSensor:isConnected value["+u+"] ="+values[u]+" valid="+data[i].isValid(u));	
					} 
					if(!data[i].isValid(u)) {
						++invalidCount;
					}
				
					if(invalidCount > errLimit) {
						return false;
					}
				}
			}
		}
		
		return true;
	}

	/**
	 * Reads the data from the sensor memory into the dataImpls buffer.
	 * Read errors are counted instead of being thrown; reading restarts
	 * whenever the configuration changes meanwhile.
	 */
	void populate() {
		// Uses a local lastUpdateTime that shadows the field; bufTimestamp starts at 0 and the
		// field starts at -1, so the first pass always runs. A configure() call during a read
		// changes the stamp, which stops the inner loop and makes the outer loop read again with
		// the new buffer size.
		int bufferSize = 0;
		long time2Buffer = 0L;
		long time2Timeout = 0L;
		long lastUpdateTime = 0L;
		long bufTimestamp = 0L;
		this.resetErrors();
		bufTimestamp = 0L;
		while ((lastUpdateTime = this.getLastUpdateTime()) != bufTimestamp) {
			bufTimestamp = lastUpdateTime;
			bufferSize = this.computeBufferSize();
			this.configureBuffer(bufferSize);
			time2Buffer = this.getBufferingPeriod();

			// With a buffering period the read also stops when the period elapses: for example,
			// bufferSize 25 and a 500 ms period stop at whichever of 25 reads or 500 ms comes
			// first.
			if (time2Buffer > 0L) {
				time2Timeout = System.currentTimeMillis();
				int values = 0;
				try {
					for (values = 0; ((values < bufferSize) && ((this.getState() & (CLOSING | CLOSED)) < 1) && ((System.currentTimeMillis() - time2Timeout) < time2Buffer) && (bufTimestamp == this.getLastUpdateTime())); ++values) {
						this.readValues(dataImpls);
					}
				} catch (IOException ex) {
					if (debug) {
						Log.info("IOE, reading values. " + ex.getMessage());
					}
					this.incrementErrors();
				} catch (Exception ex) {
					if (debug)
						ex.printStackTrace();
				}
				// When the timed read falls short, for example 20 of 25 values, every channel's
				// DataImpl is invalidated.
				if (values < (bufferSize - 1))
				{
					int y = dataImpls.length;
					for (int x = 0; x < y; ++x) {
						dataImpls[x].invalidate();
					}
				}
			} else {
				if (debug) {
					Log.info("AbstractSensor:populate - bufferSize = " + bufferSize);
				}
				try {
					// Without a buffering period, reading stops only at the requested count, on
					// close, or on a configuration change.
					for (int values = 0; (values < bufferSize) && ((this.getState() & (CLOSING | CLOSED)) < 1) && (bufTimestamp == this.getLastUpdateTime()); ++values) {
						this.readValues(dataImpls);
					}
				} catch (IOException ex)
				{
					if (debug) {
						Log.info("IOE, reading values. " + ex.getMessage());
					}
					this.incrementErrors();
				} catch (Exception ex) {
					if (debug)
						ex.printStackTrace();
					Log.error("Abstract Sensor populate: "+ex.toString());
				}
			}
		}

	}

	/**
	 * Used by populate() Sensor implementation uses
	 * <code>protocolMemory</code> and <code>dataImpl</code> to read from
	 * the sensor memory and populate <code>dataImpl</code> buffer.
	 */
	abstract void readValues(DataImpl[] dataImpl) throws IOException;

	/**
	 * Setting true notifies the data thread at once. Setting false is refused while any channel
	 * still has pending data or its own listener; checking this through getChannel() creates a
	 * ChannelImpl for every channel.
	 */
	synchronized void setPendingNotify(final boolean state) {
		if (state == true) //notify
		{
			pendingNotify = state;
			this.notify();
		} else //get data
		{
			ChannelInfo[] infos = (getSensorInfo().getChannelInfos());
			for (int i = 0; i < infos.length; ++i) {
				// Keep the pending notify state while a channel still needs it.
				if (((ChannelImpl) (getChannel(infos[i]))).hasPending()) {
					return;
				}
				if ((((ChannelImpl) (getChannel(infos[i]))).getListener()) != null) {
					return;
				}
			}
			pendingNotify = state;
		}
	}

	/**
	 * Allowed moves: OPENED to LISTENING, CLOSING or CLOSED, and LISTENING to OPENED, CLOSING or
	 * CLOSED. For example, reset() moves LISTENING back to OPENED, while setDataListener() on a
	 * closed connection throws IllegalStateException.
	 */
	synchronized void setState(int state) {
		final int oldState = getState();
		if (state == oldState) {
			return;
		}
		switch (oldState) {
		case OPENED:
			switch (state) {
			case LISTENING:
			case CLOSED:
			case CLOSING:
				break;
			default:
				throw new IllegalStateException(stateChangeMessage(oldState, state));
			}
			break;
		case LISTENING:
			switch (state) {
			case OPENED:
			case CLOSED:
			case CLOSING:
				break;
			default:
				throw new IllegalStateException(stateChangeMessage(oldState, state));
			}
			break;
		case CLOSING:
			if (state == CLOSED) {
				break;
			}
			throw new IllegalStateException(stateChangeMessage(oldState, state));
		case CLOSED:
			// a closed connection stays closed when asked to close again
			if ((state == CLOSED) || (state == CLOSING)) {
				return;
			}
			throw new IllegalStateException(stateChangeMessage(oldState, state));
		// An unknown current state is left unchanged without an error.
		default:
			return;
		}

		this.state = state;
	}

	private synchronized void incrementErrors() {
		this.errorCount++;
	}

	private long getBufferingPeriod() {
		return preferences.getBufferingPeriod();
	}

	private int getBufferSize() {
		return preferences.getBufferSize();
	}

	/**
	 * Builds a fresh per-channel array when pooling is off (poolSize 0); a channel whose DataImpl
	 * constructor throws is left as a null slot.
	 */
	private DataImpl[] createDataImpls(final int size) {
		final ChannelInfo[] _channels = getSensorInfo().getChannelInfos();
		final DataImpl[] dataImpls = new DataImpl[_channels.length];
		for (int i = 0, ii = _channels.length; i < ii; i++) {
			try {
				dataImpls[i] = new DataImpl(_channels[i], size, isAccumulating(), isDiscardingOld(), isRelative());
			} catch (Exception e) {
				if (debug)
					e.printStackTrace();
			}

		}
		return dataImpls;
	}

	private synchronized DataListener getListener() {
		return this.listener;
	}

	private synchronized int getErrorCount() {
		return this.errorCount;
	}

	private String stateChangeMessage(final int fromState, final int toState) {
		return "State was tried to be changed: " + stateName(fromState) + " -> " + stateName(toState);
	}

	/**
	 * Returns the live dataImpls array rather than a copy, so its contents belong to the data
	 * thread's next populate() pass.
	 */
	private Data[] getCurrentData() {
		if (dataImpls == null) {
			return emptyData;
		}
		if (dataImpls.length > 0) {
			return dataImpls;
		}
		return emptyData;
	}

	/**
	 * When bufferSize is below 1, the count comes from the period and the maxSamplingRate
	 * property: 500 ms at 50.0 Hz gives 500*50/1000 = 25 samples. The result is capped at
	 * getMaxBufferSize().
	 */
	private synchronized int computeBufferSize() {
		int bufferSize = getBufferSize();
		final long bufferingPeriod = this.getBufferingPeriod();

		final float frequency = ((Float) (getSensorInfo()).getProperty("maxSamplingRate")).floatValue();
		if (bufferSize < 1) {
			bufferSize = (int) ((bufferingPeriod * frequency) / 1000.0F);
		}
		final int maxSize = (getSensorInfo()).getMaxBufferSize();
		if (bufferSize > maxSize) {
			bufferSize = maxSize;
		}
		return bufferSize;
	}

	private synchronized long getLastUpdateTime() {
		return this.lastUpdateTime;
	}

	private String stateName(final int state) {
		switch (state) {
		case CLOSED:
			return "CLOSED";
		case CLOSING:
			return "CLOSING";
		case LISTENING:
			return "LISTENING";
		case OPENED:
			return "OPENED";
		}
		return "";
	}

	private synchronized boolean isDataRequested() {

		return this.dataRequested;
	}

	private synchronized boolean isPendingNotify() {

		return this.pendingNotify;
	}

	private synchronized void resetErrors() {
		this.errorCount = 0;
	}

	private synchronized boolean hasPendingWork() {

		if (this.getListener() != null) {
			return true;
		}

		if (this.isPendingNotify()) {
			return true;
		}

		if (this.isDataRequested()) {
			return true;
		}

		return false;
	}

	private boolean isAccumulating() {
		return preferences.isAccumulating();
	}

	private boolean isDiscardingOld() {
		return preferences.isDiscardingOld();
	}

	private boolean isRelative() {
		return preferences.isRelative();
	}

	/** Acquires DataImpls.  */
	private synchronized void configureBuffer(final int bufferSize) {
		// Pooling needs createDataPool() to have run first, since pool is only assigned there.
		if(poolSize > 0) {
			dataImpls = this.pool.acquire(bufferSize, this.isAccumulating(), this.isDiscardingOld(), this.isRelative());
		} else {
			this.dataImpls = createDataImpls(bufferSize);
		}
	}

	/**
	 * The stamp is updated even when the settings match, so every getData() or setDataListener()
	 * call restarts an ongoing populate().
	 */
	private synchronized void configure(int bufferSize, long bufferingPeriod, boolean accumulating, boolean discardingOld, boolean relative) {
		updateLastUpdateTime();
		if (preferences.matches(bufferSize, bufferingPeriod, accumulating, discardingOld, relative)) {
			return;
		}
		// The default combination (size 1, no period, no flags) reuses the shared
		// defaultPreferences instance instead of allocating a new one.
		if ((bufferSize == 1) && (bufferingPeriod == 0L) && !(accumulating || discardingOld || relative)) {
			preferences = defaultPreferences;
		} else {
			preferences = new Preferences(bufferSize, bufferingPeriod, accumulating, discardingOld, relative);
		}

	}

	/**
	 * Notifying here wakes the data thread waiting in run() when a request is set, and wakes a
	 * waiting getData() caller when run() or reset() clears it.
	 */
	private synchronized void setDataRequested(boolean dataRequested) {
		this.dataRequested = dataRequested;
		this.notify();
	}

	private synchronized void updateLastUpdateTime() {
		this.lastUpdateTime = System.currentTimeMillis();
	}

	/** Rethrows checked exceptions (e.g. IOException) without declaring them. */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked Throwable pass as T; the RuntimeException return type
		// lets callers write throw sneakyThrow(t), so no return is needed after it.
		throw (T) thrown;
	}

/**
 * Immutable snapshot of one acquisition request; configure() replaces the instance rather than
 * changing it, so readers see all five values from the same request.
 */
private static final class Preferences
{
    private final int bufferSize;
    private final long bufferingPeriod;
    private final boolean accumulating;
    private final boolean discardingOld;
    private final boolean relative;

    Preferences(final int bufferSize, final long bufferingPeriod, final boolean accumulating, final boolean discardingOld, final boolean relative) {
        super();
        this.bufferSize = bufferSize;
        this.bufferingPeriod = bufferingPeriod;
        this.accumulating = accumulating;
        this.discardingOld = discardingOld;
        this.relative = relative;
    }
    
    
    final int getBufferSize() {
        return this.bufferSize;
    }
    
    final long getBufferingPeriod() {
        return this.bufferingPeriod;
    }
    
    final boolean isAccumulating() {
        return this.accumulating;
    }
    
    final boolean isDiscardingOld() {
        return this.discardingOld;
    }
    
    final boolean isRelative() {
        return this.relative;
    }
    
    /**
     * True only when all five values equal the stored ones; configure() uses this to keep the
     * current instance.
     */
    boolean matches(final int bufferSize, final long bufferingPeriod, final boolean accumulating, final boolean discardingOld, final boolean relative) {
        if (bufferSize != this.bufferSize) {
            return false;
        }
        if (bufferingPeriod != this.bufferingPeriod) {
            return false;
        }
        if (accumulating != this.accumulating) {
            return false;
        }
        if (discardingOld != this.discardingOld) {
            return false;
        }
        if (relative != this.relative) {
            return false;
        }
        return true;
    }
}
}
