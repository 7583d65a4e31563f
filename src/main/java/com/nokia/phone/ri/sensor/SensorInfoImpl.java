/*
 * Describes one sensor: its quantity, context type, model, description and channels, checked in
 * the constructor, plus a property table and an adjustable sampling rate. The constructor builds
 * the sensor key string once from these fields. findChannel looks up a channel by name, and the
 * property and sampling-rate methods read the property table.
 */
package com.nokia.phone.ri.sensor;

import com.nokia.sensor.interfaces.ChannelInfo;
import com.nokia.sensor.interfaces.SensorInfo;

import java.util.Hashtable;
import java.util.Vector;

final class SensorInfoImpl implements SensorInfo {
	
	private static final String emptyArray[] = new String[0];
	private final int category;
	private final String quantity;
	private final String contextType;
	private final String description;
	private final String model;
	private final String location;
	private final ChannelInfo[] channels;
	private final String sensorKey;
	private Hashtable properties;
	private int samplingRate = 0;
	private static Vector contextTypes;

	SensorInfoImpl(Hashtable properties, String quantity, String contextType, int category, String model, ChannelInfo[] channels, String description) {
		// The context-type check runs first, so a null context type is not found in the Vector and
		// raises IllegalArgumentException rather than NullPointerException.
		if (!contextTypes.contains(contextType))
			throw new IllegalArgumentException("Context type is not valid.");
		if (quantity == null)
			throw new NullPointerException("Quantity is null");
		if (contextType == null)
			throw new NullPointerException("ContextType is null");
		if (channels == null)
			throw new NullPointerException("Channels are null");	
		if (description == null)
				throw new NullPointerException("Description is null");
		this.quantity = quantity;
		this.contextType = contextType;
		this.category = category;
		this.model = model;
		this.description = description;
		// location is always null here, so the key takes its short form. For example, quantity
		// "acceleration", context "user" and model "m" give
		// "sensor:acceleration;contextType=user;model=m".
		location = null;
		this.channels = channels;
		// Built after the fields it reads have been assigned.
		sensorKey = buildSensorKey();
		this.properties= properties;
		
	}

	static {
		// The only four context types the constructor accepts.
		contextTypes = new Vector();
		contextTypes.addElement("ambient");
		contextTypes.addElement("vehicle");
		contextTypes.addElement("device");
		contextTypes.addElement("user");
	}

	public ChannelInfo[] getChannels() {
		return channels;
	}

	public ChannelInfo[] getChannelInfos() {
		return channels;
	}

	public String getDescription() {
		return description;
	}

	public int getMaxBufferSize() {
		return AbstractSensor.maxBufferSize;
	}

	public String getContextType() {
		return contextType;
	}

	public int getKind() {
		return 1;
	}

	/**
	 * A null key raises NullPointerException, while a missing table or missing key raises
	 * IllegalArgumentException.
	 */
	public synchronized Object getProperty(String key) {
		if (key == null) {
			throw new NullPointerException();
		}
		else if (properties == null) {
			throw new IllegalArgumentException();
		} else if (properties.get(key) == null){
			throw new IllegalArgumentException("Property with key " + key + " not found.");
		}
		return properties.get(key);
	}

	public final String getSensorKey() {
		return sensorKey;
	}

	ChannelInfo findChannel(String channelName) {
		int channeListLength = channels.length;
		for (int i = 0; i < channeListLength; i++) {
			// The first channel with a matching name wins; null is returned when none matches.
			if (channels[i].getName().equals(channelName)) {
				return channels[i];
			}
		}
		return null;
	}

    private String buildSensorKey()
    {
        if(location == null)
            return "sensor:" + quantity + ";" + "contextType=" + contextType
                    + ";" + "model=" + model;
        else
            return "sensor:" + quantity + ";" + "contextType=" + contextType
                    + ";" + "model=" + model + ";" + "location="
                    + location;
    }

    public int getSamplingRate() {
        return samplingRate;
    }
    public void setSamplingRate(int rate) {
        // clamp to the maxSamplingRate property
        if(rate > ((Float)this.properties.get("maxSamplingRate")).intValue())
            samplingRate = ((Float)this.properties.get("maxSamplingRate")).intValue();
        else
            samplingRate = rate;
    }

}
