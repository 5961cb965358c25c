/*
 * Carousel entry that can be rebuilt from a local database row or from a server JSON object; it is
 * not Parcelable. The cursor path reads the project type and row id from the row, while the JSON
 * path takes the type from the caller.
 */
package com.cydemex.client.bean;

import android.database.Cursor;

import org.json.JSONObject;

/**
 * 轮播图数据
 */
public class BannerInfo {
	public int recordId;
	/**
	 * 图片地址
	 */
	public String imageUrl;
	/**
	 * 项目标题
	 */
	public String prjectTitle;
	/**
	 * 项目Id
	 */
	public String prjectId;
	/**
	 * 项目类型
	 */
	public int projectType;
	/**
	 * 排序值
	 */
	public int sort;

	/**
	 * Each column is looked up by name, so the query behind the cursor must select _id, image_url,
	 * title, project_id, project_type and sort.
	 */
	public static BannerInfo createFromCursor(Cursor cursor) {
		BannerInfo info = new BannerInfo();
		info.recordId = cursor.getInt(cursor.getColumnIndex("_id"));
		info.imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
		info.prjectTitle = cursor.getString(cursor.getColumnIndex("title"));
		info.prjectId = cursor.getString(cursor.getColumnIndex("project_id"));
		info.projectType = cursor.getInt(cursor.getColumnIndex("project_type"));
		info.sort = cursor.getInt(cursor.getColumnIndex("sort"));
		return info;
	}

	/**
	 * recordId stays 0 because the JSON carries no row id. projectType comes only from the
	 * argument; for example, createFromJson(o, 2) sets projectType to 2 whatever o holds.
	 */
	public static BannerInfo createFromJson(JSONObject o, int type) {
		BannerInfo info = new BannerInfo();
		info.imageUrl = o.optString("img");
		info.prjectId = o.optString("pid");
		info.sort = o.optInt("sort");
		info.prjectTitle = o.optString("title");
		info.projectType = type;
		return info;
	}
}
