/* Stand-in for the phone's log com.nokia.mid.appl.sa.tool.Log: writes each message to System.out. */
package com.nokia.mid.appl.sa.tool;

public class Log {
	public static void log(String msg) {
		System.out.println(msg);
	}

	public static void log(String tag, String msg) {
		System.out.println(tag + ": " + msg);
	}

	public static void info(String msg) {
		System.out.println("INFO " + msg);
	}

	public static void error(String msg) {
		System.out.println("ERROR " + msg);
	}
}
