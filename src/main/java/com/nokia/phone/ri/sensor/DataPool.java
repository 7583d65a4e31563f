/*
 * Keeps a fixed ring of buffer sets for one sensor, each set holding one DataImpl per channel, and
 * hands the sets out round-robin. acquire resets every buffer in the chosen set to the requested
 * capacity and flags and rewinds its position. A given set therefore comes back again after
 * pool-size further acquisitions.
 */
package com.nokia.phone.ri.sensor;

import com.nokia.sensor.interfaces.ChannelInfo;
import com.nokia.sensor.interfaces.SensorInfo;

import java.util.Vector;

final class DataPool {
	private Vector pool;
	private int nextIndex;
	private static boolean debug = SensorManagerImpl.debugEnabled;

	DataPool(SensorInfo sensorinfo, int size) {
		pool = new Vector(size);

		ChannelInfo[] channelInfo = sensorinfo.getChannels();
        int numChannels = channelInfo.length;
        for(int i = 0; i < size; i++)
        {
        	DataImpl[] Impl = new DataImpl[numChannels];
        	int k = numChannels;
        	for(int l = 0; l < k; l++)
        	    Impl[l] = new DataImpl(channelInfo[l]);

        	pool.addElement(Impl);
        }

        nextIndex = 0;

	}

	synchronized DataImpl[] acquire(int i, boolean flag, boolean flag1, boolean flag2) {

		int poolLength = pool.size();
        // With 3 sets, successive calls get sets 0, 1, 2, 0, and so on.
        int index = nextIndex % poolLength;
        nextIndex++;
        DataImpl[] datas = null;
        
		try {
			datas = (DataImpl[]) pool.elementAt(index);
            int l = datas.length;
            for(int i1 = 0; i1 < l; i1++)
            {
           	 datas[i1].reset(i, flag, flag1, flag2);
           	 datas[i1].setPosition(0);
            }
		} catch (Exception exception) {
			if (debug)
				exception.printStackTrace();
		}

		return datas;

	}

}
