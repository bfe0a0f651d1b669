package com.jalrerex.bwished;

import java.util.Calendar;

/**
 * One scheduled wish, as a row of pendingpoststable holds it.
 */
final class PendingPostData {
	long uid;
	String name;
	/** 1-12 when scheduled; 0-11, as savePastPosts needs, when loaded back from the table. */
	int month;
	int day;
	int hour;
	int min;
	String message;
	long timeInMs;
	int requestID;

	/** Only claims a request id. */
	PendingPostData(int requestID) {
		this.requestID = requestID;
	}

	PendingPostData(long uid, String name, int month, int day, int hour, int min, String message,
			long timeInMs, int requestID) {
		this(uid, name, day, message, timeInMs, requestID);
		this.month = month;
		this.hour = hour;
		this.min = min;
	}

	/** A post loaded back from the table; its month is taken from its time. */
	PendingPostData(long uid, String name, int day, String message, long timeInMs, int requestID) {
		this.uid = uid;
		this.name = name;
		this.day = day;
		this.message = message;
		this.timeInMs = timeInMs;
		this.requestID = requestID;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMs);
		this.month = calendar.get(Calendar.MONTH);
	}
}
