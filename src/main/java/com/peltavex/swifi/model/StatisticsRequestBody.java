/*
 * Request body sending statistics as a list of string rows.
 */
package com.peltavex.swifi.model;

import java.util.ArrayList;

public class StatisticsRequestBody extends RequestBody {
	public ArrayList<ArrayList<String>> statistics;
}
