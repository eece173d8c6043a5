/*
 * Request body for report and reportProfile, holding an int reason code.
 */
package com.zaltebex.drawstory.api.drawstory;

public class ReportParams {

	private int reason;

	public ReportParams(int reason) {
		this.reason = reason;
	}
}
