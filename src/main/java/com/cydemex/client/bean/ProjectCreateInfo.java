package com.cydemex.client.bean;

import java.io.Serializable;

/**
 * 创建股权项目的相关信息
 * 
 */
public class ProjectCreateInfo implements Serializable{

	/**
	 * With no serialVersionUID declared, adding or removing a field changes the computed id, so
	 * earlier serialized instances fail to deserialize.
	 */
	public String projName; // 项目名称
	public int projXrbl; // 融资份额比例
	public int projHylxIndex; // 企业行业类型
	public int projRzje; // 融资金额
	public int projMjsjIndex; // 募集时间
	public String projLxr; // 联系人
	public String projLxrphone; // 联系方式
	public String projXmjj; // 项目简介
	public int creatType;
	public int projXmjdIndex; // 项目进度
}
