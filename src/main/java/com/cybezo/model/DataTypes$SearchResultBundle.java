package com.cybezo.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DataTypes$SearchResultBundle implements Serializable {

	public int offset;
	public int limit;
	public int page_number;
	public int page_count;
	public int num_found;

	public String sort_by;
	public String sort_direction;

	public ArrayList<SearchItem> items;

	/**
	 * A null list and an empty list are both empty. The paging counters are not looked at.
	 */
	public boolean isEmpty() {
		if (items == null || items.size() == 0)
			return true;
		return false;
	}
}
