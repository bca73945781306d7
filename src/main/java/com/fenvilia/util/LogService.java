/*
 * Wraps android.util.Log so that a message longer than 4048 characters is written as several
 * consecutive log entries instead of one. Every method follows the same steps: a long message is
 * cut into substrings of at most 4048 characters, which are logged in order, stopping at the first
 * call that returns zero or less; a shorter message goes to Log in a single call. The class keeps
 * no state, and each method calls msg.length() first, so a null message throws
 * NullPointerException.
 */
package com.fenvilia.util;

import android.util.Log;

public final class LogService {

	/**
	 * Both the chunk size and the split threshold; a message of exactly 4048 characters still
	 * takes the single-call path because the test is strictly greater.
	 */
	private static final int MAX_CHUNK_LENGTH = 4048;


	/**
	 * priority is handed unchanged to Log.println, which expects Log's level constants such as
	 * Log.DEBUG.
	 */
	public static int printlnChunked(
		final int priority,
		final String tag,
		final String msg) {

		int result = 0;

		if (msg.length() > MAX_CHUNK_LENGTH) {
			int current;
			for (current = 0; current < msg.length(); ) {
				// The last chunk is whatever remains: for 10000 characters the chunks span 0-4048,
				// 4048-8096 and 8096-10000, so current ends at 10000 and the loop exits.
				final int chunkLength = (msg.length() - current < MAX_CHUNK_LENGTH) ?
					msg.length() - current : MAX_CHUNK_LENGTH;
				result = Log.println(priority, tag, msg.substring(current, current + chunkLength));
				// When a write fails, the method returns the number of characters logged before
				// this chunk, for example 4048 if the second chunk fails.
				if (result <= 0) {
					return current;
				}
				current += chunkLength;
			}

			// Every chunk succeeded, so this equals msg.length().
			return current;
		}

		result = Log.println(priority, tag, msg);

		// On the short path the value is Log.println's own return, not a character count made by
		// this method.
		return result;
	}

	/**
	 * @see android.util.Log#d(String, String)
	 * @param tag
	 * @param msg
	 * @return the number of characters wrote.
	 */
	public static int debugChunked(final String tag, final String msg) {

		int result = 0;

		if (msg.length() > MAX_CHUNK_LENGTH) {
			int current;
			for (current = 0; current < msg.length(); ) {
				final int chunkLength = (msg.length() - current < MAX_CHUNK_LENGTH) ?
					msg.length() - current : MAX_CHUNK_LENGTH;
				result = Log.d(tag, msg.substring(current, current + chunkLength));
				if (result <= 0) {
					return current;
				}
				current += chunkLength;
			}

			return current;
		}

		result = Log.d(tag, msg);

		// Same splitting as printlnChunked; for messages of up to 4048 characters the value is
		// Log.d's result rather than a counted length.
		return result;
	}

	/**
	 * @see android.util.Log#d(String, String, Throwable)
	 * @param tag
	 * @param msg
	 * @param tr
	 * @return the number of characters wrote.
	 */
	public static int debugChunked(
		final String tag,
		final String msg,
		final Throwable tr) {

		int result = 0;

		if (msg.length() > MAX_CHUNK_LENGTH) {
			int current;
			for (current = 0; current < msg.length(); ) {
				final int chunkLength = (msg.length() - current < MAX_CHUNK_LENGTH) ?
					msg.length() - current : MAX_CHUNK_LENGTH;
				// The throwable is passed with every chunk, so its stack trace is appended to each
				// entry rather than written once.
				result = Log.d(tag, msg.substring(current, current + chunkLength), tr);
				if (result <= 0) {
					return current;
				}
				current += chunkLength;
			}

			return current;
		}

		result = Log.d(tag, msg, tr);

		return result;
	}

	/**
	 * @see android.util.Log#e(String, String)
	 * @param tag
	 * @param msg
	 * @return the number of characters wrote.
	 */
	public static int errorChunked(final String tag, final String msg) {

		// Same chunking as debugChunked, at error level.
		int result = 0;

		if (msg.length() > MAX_CHUNK_LENGTH) {
			int current;
			for (current = 0; current < msg.length(); ) {
				final int chunkLength = (msg.length() - current < MAX_CHUNK_LENGTH) ?
					msg.length() - current : MAX_CHUNK_LENGTH;
				result = Log.e(tag, msg.substring(current, current + chunkLength));
				if (result <= 0) {
					return current;
				}
				current += chunkLength;
			}

			return current;
		}

		result = Log.e(tag, msg);

		return result;
	}

	/**
	 * @see android.util.Log#e(String, String, Throwable)
	 * @param tag
	 * @param msg
	 * @param tr
	 * @return the number of characters wrote.
	 */
	public static int errorChunked(
		final String tag,
		final String msg,
		final Throwable tr) {

		int result = 0;

		if (msg.length() > MAX_CHUNK_LENGTH) {
			int current;
			for (current = 0; current < msg.length(); ) {
				final int chunkLength = (msg.length() - current < MAX_CHUNK_LENGTH) ?
					msg.length() - current : MAX_CHUNK_LENGTH;
				// As in the debug variant, the stack trace of tr repeats on every chunk.
				result = Log.e(tag, msg.substring(current, current + chunkLength), tr);
				if (result <= 0) {
					return current;
				}
				current += chunkLength;
			}

			return current;
		}

		result = Log.e(tag, msg, tr);

		return result;
	}

	/**
	 * @see android.util.Log#i(String, String)
	 * @param tag
	 * @param msg
	 * @return the number of characters wrote.
	 */
	public static int infoChunked(final String tag, final String msg) {

		// Identical chunking, logged at info level.
		int result = 0;

		if (msg.length() > MAX_CHUNK_LENGTH) {
			int current;
			for (current = 0; current < msg.length(); ) {
				final int chunkLength = (msg.length() - current < MAX_CHUNK_LENGTH) ?
					msg.length() - current : MAX_CHUNK_LENGTH;
				result = Log.i(tag, msg.substring(current, current + chunkLength));
				if (result <= 0) {
					return current;
				}
				current += chunkLength;
			}

			return current;
		}

		result = Log.i(tag, msg);

		return result;
	}

	/**
	 * @see android.util.Log#v(String, String)
	 * @param tag
	 * @param msg
	 * @return the number of characters wrote.
	 */
	public static int verboseChunked(final String tag, final String msg) {

		// Identical chunking, logged at verbose level.
		int result = 0;

		if (msg.length() > MAX_CHUNK_LENGTH) {
			int current;
			for (current = 0; current < msg.length(); ) {
				final int chunkLength = (msg.length() - current < MAX_CHUNK_LENGTH) ?
					msg.length() - current : MAX_CHUNK_LENGTH;
				result = Log.v(tag, msg.substring(current, current + chunkLength));
				if (result <= 0) {
					return current;
				}
				current += chunkLength;
			}

			return current;
		}

		result = Log.v(tag, msg);

		return result;
	}

	/**
	 * @see android.util.Log#w(String, String)
	 * @param tag
	 * @param msg
	 * @return the number of characters wrote.
	 */
	public static int warnChunked(final String tag, final String msg) {

		// Identical chunking at warning level; warn and info have no Throwable overload here.
		int result = 0;

		if (msg.length() > MAX_CHUNK_LENGTH) {
			int current;
			for (current = 0; current < msg.length(); ) {
				final int chunkLength = (msg.length() - current < MAX_CHUNK_LENGTH) ?
					msg.length() - current : MAX_CHUNK_LENGTH;
				result = Log.w(tag, msg.substring(current, current + chunkLength));
				if (result <= 0) {
					return current;
				}
				current += chunkLength;
			}

			return current;
		}

		result = Log.w(tag, msg);

		return result;
	}
}
