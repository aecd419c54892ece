package com.zalvotix.ads;

/**
 * Levels of logging messages.
 * 
 */
public enum LogLevel {

	/** A verbose message */
	VERBOSE,

	/** A debug message */
	DEBUG,

	/** An informational message */
	INFO,

	/** A warning message */
	WARNING,

	/** An error message */
	ERROR
}
