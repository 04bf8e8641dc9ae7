package com.cybezo.model;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class DataTypes$MessageSearchResponse extends DataTypes$SimpleResponse {
	/**
	 * 页码
	 */
	public int page_number;

	public String sort_direction;
	public int page_count;
	// 搜索词
	public String query_words;
	/**
	 * Hits stay as raw fastjson objects and are not turned into Message.
	 */
	public List<JSONObject> messages;
	public int num_found;
	public String sort_by;

}
