/*
 * Single counter entry returned by counters and incCounter.
 */
package com.zaltebex.drawstory.api.drawstory;

public class GetCountersResponse {

	private String n;
	private int c;

	public int getC() {
		return c;
	}

	public String getN() {
		return n;
	}
}
