/*
 * Collects query timings in nanoseconds: a running total plus the single slowest time and the
 * alias it was reported under.
 */
package com.galvenia.core.commons.db;

import java.io.Serializable;

public class QueryKPI implements Serializable {

	private static final long serialVersionUID = 1L;
	private long maxQueryTimeInNanoSecs;
	private String maxQueryTimeAlias;
	private long totalQueryTimeInNanoSecs;

	public long getMaxQueryTimeInNanoSecs() {
		return maxQueryTimeInNanoSecs;
	}

	public long getTotalQueryTimeInNanoSecs() {
		return totalQueryTimeInNanoSecs;
	}

	public String getMaxQueryTimeAlias() {
		return maxQueryTimeAlias;
	}
	
	public void updateMaxAndTotalQueryTime(long queryTimeInNanoSecs,String queryTimeAlias) {
		// The comparison is strict, so on a tie the earlier alias is kept; e.g. reporting 5 for A
		// and then 5 for B leaves A as the maximum, with a total of 10.
		if (maxQueryTimeInNanoSecs < queryTimeInNanoSecs) {
			maxQueryTimeInNanoSecs = queryTimeInNanoSecs;
			maxQueryTimeAlias = queryTimeAlias;
		}
		totalQueryTimeInNanoSecs += queryTimeInNanoSecs;
	}
	@Override
	public String toString() {
		return "RechargeQueryKPIAttributes [maxQueryTimeInNanoSecs=" + maxQueryTimeInNanoSecs + ", maxQueryTimeAlias="
				+ maxQueryTimeAlias + ", totalQueryTimeInNanoSecs=" + totalQueryTimeInNanoSecs + "]";
	}
	
}
