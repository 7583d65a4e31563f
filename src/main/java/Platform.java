/*
 * Wraps MIDP and system services behind static calls. The MIDlet stored by setMidlet backs
 * getAppProperty and platformRequest, so it must be set before either is used. The class also
 * supplies millisecond time, random numbers, array helpers that handle only int[], and stored
 * values such as started and timeOffset.
 */
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

/**
 * Platform abstraction layer.
 */
public final class Platform implements Globals, Registry
{
	public static boolean started;
	public static Random random = new Random();
	private static MIDlet midlet;
	private static long timeOffset;

	public static void setMidlet(MIDlet m)
	{
		midlet = m;
	}

	public static long currentTimeMillis()
	{
		return System.currentTimeMillis();
	}

	/**
	 * Derived from the millisecond clock, so it moves in steps of one million.
	 */
	public static long nanoTime()
	{
		return currentTimeMillis() * 1_000_000L;
	}

	public static long getTimeOffset()
	{
		return timeOffset;
	}

	public static void markStarted()
	{
		started = true;
	}

	public static void copyArray(Object src, int srcPos, Object dst, int dstPos, int len)
	{
		System.arraycopy(src, srcPos, dst, dstPos, len);
	}

	/**
	 * Only int[] is supported; any other type gives null, just as arrayLength gives -1.
	 */
	public static Object newArray(Object type, int length)
	{
		if (type instanceof int[])
		{
			return new int[length];
		}
		new StringBuffer().append("Array type not supported: ").append(type.getClass().getName()).toString();
		return null;
	}

	public static int arrayLength(Object array)
	{
		if (array instanceof int[])
		{
			return ((int[]) array).length;
		}
		new StringBuffer().append("Array type not supported: ").append(array.getClass().getName()).toString();
		return -1;
	}

	public static void clearInts(int[] array, int length)
	{
		for (int i = 0; i < 4; i++)
		{
			array[i] = 0;
		}
	}

	/**
	 * The unsigned shift clears the sign bit, so the result lies in 0 to limit - 1; limit must be
	 * positive.
	 */
	public static int nextRandom(int limit)
	{
		return (random.nextInt() >>> 1) % limit;
	}

	public static Object getAppProperty(String key)
	{
		return midlet.getAppProperty(key);
	}

	/**
	 * A ConnectionNotFoundException is swallowed, so the caller gets no sign of failure.
	 */
	public static void platformRequest(String url)
	{
		try
		{
			midlet.platformRequest(url);
			return;
		}
		catch (ConnectionNotFoundException e)
		{
			return;
		}
	}

	public static String getLocale()
	{
		return System.getProperty("microedition.locale");
	}

	public static void setTimeOffset(long value)
	{
		timeOffset = value;
	}
}
