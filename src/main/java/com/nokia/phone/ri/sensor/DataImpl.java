/*
 * Holds one buffer of samples for a single sensor channel, in a typed array picked by the
 * channel's data type code, with optional per-sample timestamps and validity bits. addDoubleValue
 * and addIntValue write at a shared position cursor and then advance it, stamping each sample with
 * the milliseconds elapsed since the first one. reset either clears the existing arrays in place
 * or, when capacity or flags differ, reallocates them. After filling, trim shrinks every array to
 * the number of samples written. The typed getters then hand the arrays back, checking the type
 * code first.
 */
package com.nokia.phone.ri.sensor;

import com.nokia.mid.appl.sa.tool.Log;
import com.nokia.sensor.interfaces.ChannelInfo;
import com.nokia.sensor.interfaces.Data;

final class DataImpl implements Data {
	/**
	 * Fixed-size bit set packed into 32-bit ints; size is the logical bit count and the array
	 * holds size divided by 32, rounded up.
	 */
	static final class SimpleBitSet {
		private int[] bits;
		private int size;

		public SimpleBitSet() {
			this(256);
		}

		public SimpleBitSet(int i) {
			// Ceiling division: 40 bits gives 40/32 = 1, plus 1 for the remainder 8, so 2 words.
			int j = i / 32;
			if (i % 32 != 0)
				j++;
			bits = new int[j];
			setSize(i);
		}

		public void clearBit(int i) {
			// An index at or beyond size raises IndexOutOfBoundsException.
			if (i < getSize()) {
				int word = i / 32;
				int realBit = i % 32;
				// The word is i/32 and the bit is i%32, so bit 37 is bit 5 of word 1.
				bits[word] = bits[word] & ~(1 << realBit);
			} else
				throw new IndexOutOfBoundsException("Bad bit number " + i);
		}

		public boolean getBit(int i) {
			if (i < getSize()) {
				int j = i / 32;
				int k = i % 32;
				return (bits[j] & (1 << k)) != 0 ? true : false;
			} else {
				throw new IndexOutOfBoundsException("Bit number out of range");
			}
		}

		public int getSize() {
			return size;
		}

		public void setBit(int i) {
			if (i < getSize()) {
				int j = i / 32;
				int k = i % 32;
				bits[j] = bits[j] | (1 << k);
			} else
				throw new IndexOutOfBoundsException("Bad bit number " + i);
		}

		/**
		 * Only records the count and does not reallocate, so the bits array must already cover the
		 * new size.
		 */
		void setSize(int i) {
			size = i;
		}

		/**
		 * Only shrinks; a request larger than the current size is ignored.
		 */
		void resize(int i) {
			if (i > getSize())
				return;
			int j = i / 32;
			if (i % 32 != 0)
				j++;
			int[] ai = new int[j];
			// Whole words are copied, so resize(10) keeps just word 0, bits 0 to 31.
			System.arraycopy(bits, 0, ai, 0, j);
			bits = ai;
			setSize(i);
		}
	}

	private final ChannelInfo channelInfo;
	private double[] doubleValues;
	private int[] intValues;
	private Object[] objectValues;
	private boolean timestamps;
	private boolean aggregated; // group to data block
	private boolean validityEnabled;
	/**
	 * Index of the next slot to write, which is also the number of samples added since the last
	 * rewind.
	 */
	private int position;
	/**
	 * Length requested for the value arrays at construction or at the last reallocating reset; it
	 * stays 0 for instances built by the single-argument constructor.
	 */
	private int capacity;
	private SimpleBitSet validity;
	  /**
	   * Milliseconds since startTime, one entry per sample, filled only while timestamps are on.
	   */
	  private int timestampValues[];
    /**
     * Wall-clock milliseconds captured when the sample at position 0 is written.
     */
    private long startTime;
    /**
     * Starts with zero-length arrays and capacity 0, so the first reset with a nonzero size sees a
     * changed configuration and allocates real arrays.
     */
    DataImpl(ChannelInfo channelInfo1)
    {
        timestamps = false;
        aggregated = false;
        validityEnabled = false;
        position = 0;
        doubleValues = new double[0];
        intValues = new int[0];
        objectValues = new Object[0];
        timestampValues = new int[0];
        validity = null;
        channelInfo = channelInfo1;
    }

	DataImpl(ChannelInfo channelInfo1, int i,
			boolean timestampsEnabled, boolean aggregateToBlock, boolean validityEnabled) {
		timestamps = false;
		aggregated = false;
		this.validityEnabled = false;
		position = 0;
		doubleValues = new double[0];
		intValues = new int[0];
		objectValues = new Object[0];
		timestampValues = new int[0];
		validity = null;
		channelInfo = channelInfo1;
		capacity = i;
		// Type 1 selects double storage, type 2 selects int storage, and any other code gets an
		// Object array.
		switch (channelInfo1.getDataType()) {
		case 1:
			doubleValues = new double[i];
			break;

		case 2:
			intValues = new int[i];
			break;

		default:
			objectValues = new Object[i];
			break;
		}
		timestamps = timestampsEnabled;
		// Without timestamps the timestamp array stays at length 0.
		if (timestampsEnabled) {
			timestampValues = new int[i];
		}
		aggregated = aggregateToBlock;
		this.validityEnabled = validityEnabled;
		if (validityEnabled)
			validity = new SimpleBitSet(i);
	}

	public ChannelInfo getChannelInfo() {
		return channelInfo;
	}

	/**
	 * Returns the backing array itself, so later writes show through to the caller.
	 */
	public double[] getDoubleValues() {
		if (getChannelInfo().getDataType() == 1) {
			return doubleValues;
		} else {
			// The message names the getter that matches the channel's type, taken from
			// getValuesMethodName.
			throw new IllegalStateException("getDoubleValues() called - call "
					+ getValuesMethodName() + " instead.");
		}
	}

	public int[] getIntValues() {
		if (getChannelInfo().getDataType() == 2) {
			return intValues;
		} else {
			throw new IllegalStateException();
		}
	}

	public Object[] getObjectValues() {
		if (getChannelInfo().getDataType() == 4) {
			return objectValues;
		} else {
			throw new IllegalStateException();
		}
	}

	public boolean isValid(int i) {
		if (!getValidityEnabled())
			throw new IllegalStateException("Validity cannot be got.");
		
		if (i == -1) {
			throw new IndexOutOfBoundsException(
					"Data.isValid() called with index -1");
		}

		// The bound is the bit set's size, which equals the number of samples once trim has run.
		if (validity.getSize() - 1 < i) {
			throw new IndexOutOfBoundsException(
					"Data.isValid() called with index " + i
							+ ", however, there are " + validity.getSize()
							+ " items.");
		}

		return validity.getBit(i);
	}

	void addDoubleValue(double d, boolean valid) {
		try {

		    // Writing past the array end is caught below and only logged in debug mode; position
		    // then stays unchanged.
		    doubleValues[position] = d;
            // Because the start time is taken at the first sample, a sample written 120 ms later
            // is stamped 120.
            if(position == 0)
                startTime = System.currentTimeMillis();
            // timestamps are stored relative to the first value
            if(timestamps)
                timestampValues[position] = position != 0 ? (int)(System.currentTimeMillis() - startTime) : 0;
		    if(validityEnabled)
		    {
		        if(valid)
		            validity.setBit(position);
		        else
		            validity.clearBit(position);
		    }
			position++;
		} catch (Exception e) {

			if (SensorManagerImpl.debugEnabled) {
				Log
						.log("DataImpl:addDoubleValue to doubleValues at posistion "
								+ position
								+ " with max length "
								+ doubleValues.length
								+ ". " + e.getMessage());
			}

		}

	}

	void addIntValue(int i, boolean flag) {

		// Unlike addDoubleValue, an index past the end propagates here as
		// ArrayIndexOutOfBoundsException.
		intValues[position] = i;
        if(position == 0)
            startTime = System.currentTimeMillis();
        if(timestamps)
            timestampValues[position] = position != 0 ? (int)(System.currentTimeMillis() - startTime) : 0;
        if(validityEnabled)
        {
            if(flag)
                validity.setBit(position);
            else
                validity.clearBit(position);
        }
        position++;
        
	}

	/**
	 * The parameters are the new capacity, then the timestamps, aggregation and validity flags, in
	 * that order.
	 */
	void reset(int i, boolean flag, boolean flag1, boolean flag2) {

		// With an unchanged configuration, the first i entries are cleared in place and no arrays
		// are allocated.
		if (!isConfigChanged(i, flag, flag1, flag2)) {
			switch (channelInfo.getDataType())
            {
			
           case 1:
                for(int j = 0; j < i; j++)
                {
                    doubleValues[j] = 0.0D;
                    if(flag2)
                    {
                        // When no bit set exists, the first pass creates a default 256-bit set and
                        // later passes clear bits in it.
                        if(validity == null)
                            validity = new SimpleBitSet();
                        else
                            validity.clearBit(j);
                    }
                }

                break;

           case 2:
                for(int k = 0; k < i; k++)
                {
                    intValues[k] = 0;
                    if(flag2)
                    {
                        if(validity == null)
                            validity = new SimpleBitSet();
                        else
                            validity.clearBit(k);
                    }
                }

                break;

           case 4:
                for(int l = 0; l < i; l++)
                {
                    objectValues[l] = null;
                    if(flag2)
                    {
                        if(validity == null)
                            validity = new SimpleBitSet();
                        else
                            validity.clearBit(l);
                    }
                }

                break;
            }
		
		} else {
			// A new capacity reallocates the value and timestamp arrays and reapplies all three
			// flags.
			if (i != getCapacity()) {
				setCapacity(i);
				switch (channelInfo.getDataType()) {
				case 1:
					doubleValues = new double[i];
					break;

				case 2:
					intValues = new int[i];
					break;

				case 4:
					objectValues = new Object[i];
					break;
				}
				setTimestamps(flag);
				// The timestamp array is sized to i even when timestamps are off.
				timestampValues = new int[i];
				setAggregated(flag1);
				setValidityEnabled(flag2);
				if (flag2)
					if (validity == null) {
						validity = new SimpleBitSet(i);
					} else {
						// A fresh bit set of i bits replaces any old one, so no earlier validity
						// survives.
						validity = new SimpleBitSet(i);
						for (int j = 0; j < i; j++)
							validity.clearBit(j);

					}
			
			} else {
				if (flag != getTimestamps()) {
					setTimestamps(flag);
					// A timestamp array is allocated only when timestamps are switched on;
					// switching off leaves the old array in place.
					if (flag)
						timestampValues = new int[i];
				}
				if (flag1 != getAggregated()) {
					setAggregated(flag1);
				}
				if (flag2 != getValidityEnabled()) {
					setValidityEnabled(flag2);
					if (flag2)
						if (validity == null) {
							validity = new SimpleBitSet(i);
						} else {
							validity = new SimpleBitSet(i);
							for (int k = 0; k < i; k++)
								validity.clearBit(k);

						}
				
				}
			}
		}
	
	}

	/** Marks every value as not valid. */
	void invalidate() {
		if (validityEnabled)
			for (int i = 0; i < validity.getSize(); i++)
				validity.clearBit(i);
	}

	/**
	 * DataPool calls this with 0 after reset so that filling restarts at slot 0.
	 */
	synchronized void setPosition(int i) {
		position = i;
	}

	void trim() {
		// With a full buffer the arrays already have the right length, so nothing is copied.
		if (position == capacity)
			return;
		// Each array is cut to position entries, so capacity 10 with 4 samples leaves arrays of
		// length 4.
		switch (channelInfo.getDataType()) {
		case 1:
			double d[] = doubleValues;
            doubleValues = new double[position];
            System.arraycopy(d, 0, doubleValues, 0, position);
            break;

        case 2:
            int ai[] = intValues;
            intValues = new int[position];
            System.arraycopy(ai, 0, intValues, 0, position);
            break;

        case 4:
            Object aobj[] = objectValues;
            objectValues = new Object[position];
            System.arraycopy(aobj, 0, objectValues, 0, position);
            break;
		}
        if(timestamps)
        {
            int ai1[] = timestampValues;
            timestampValues = new int[position];
            System.arraycopy(ai1, 0, timestampValues, 0, position);
        }
        // The bit set is shrunk as well, so that isValid's bound matches the trimmed data.
        if(validityEnabled)
            validity.resize(position);

	}

	private synchronized int getCapacity() {
		return capacity;
	}

	/**
	 * Maps the type code to its getter's name for error messages; unknown codes give an empty
	 * string.
	 */
	private String getValuesMethodName() {
		String temp;
		switch (channelInfo.getDataType()) {
		case 1:
            temp = "getDoubleValues()";
            break;

        case 2:
            temp = "getIntValues()";
            break;

        case 4:
            temp = "getObjectValues()";
            break;

        default:
            temp = "";
            break;

		}
		return temp;

	}

	/**
	 * Any difference in capacity or in one of the three flags counts as a change. The parameters
	 * shadow the fields, so the comparisons go through the getters.
	 */
	private boolean isConfigChanged(int i, boolean timestamps, boolean aggregated, boolean validity ) {
		
		if (i!= getCapacity()) {
			return true;
		}
		if (timestamps != getTimestamps()) {
			return true;
		}
		if (aggregated != getAggregated()) {
			return true;
		}
		if (validity != getValidityEnabled()) {
			return true;
		}
		return false;
	}

	private synchronized boolean getTimestamps() {
		return timestamps;
	}

	private synchronized boolean getAggregated() {
		return aggregated;
	}

	private synchronized boolean getValidityEnabled() {
		return validityEnabled;
	}

	private synchronized void setCapacity(int i) {
		capacity = i;
	}

	private synchronized void setTimestamps(boolean flag) {
		timestamps = flag;
	}

	private synchronized void setAggregated(boolean flag) {
		aggregated= flag;
	}

	private synchronized void setValidityEnabled(boolean flag) {
		validityEnabled = flag;
	}

}
