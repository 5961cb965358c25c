/*
 * Holds a project summary in private fields with getters and setters, and moves it between
 * components as a Parcelable. The seven-argument constructor, writeToParcel and createFromParcel
 * all use one field order: pN, pImg, pId, pC, pM, pR, pT. Because of this, the reader can pass the
 * values it reads straight into the constructor. getCreator returns the same static CREATOR
 * instance.
 */
package com.cydemex.client.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ProjectInfo implements Parcelable {
	// 项目名称
	private String pN;

	// 项目LOGO
	private String pImg;

	// 项目ID
	private String pId;

	// 项目创建时间
	private long pC;

	// 剩余天数
	private int pM;

	// 融资进度
	private double pR;

	// 项目类型
	private int pT;

	public ProjectInfo() {

	}

	/**
	 * The argument order is the parcel order. createFromParcel depends on it, because it passes
	 * the values it reads by position.
	 */
	public ProjectInfo(String pN, String pImg, String pId, long pC, int pM,
			double pR, int pT) {
		super();
		this.pN = pN;
		this.pImg = pImg;
		this.pId = pId;
		this.pC = pC;
		this.pM = pM;
		this.pR = pR;
		this.pT = pT;
	}

	public String getpN() {
		return pN;
	}

	public void setpN(String pN) {
		this.pN = pN;
	}

	public String getpImg() {
		return pImg;
	}

	public void setpImg(String pImg) {
		this.pImg = pImg;
	}

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public long getpC() {
		return pC;
	}

	public void setpC(long pC) {
		this.pC = pC;
	}

	public int getpM() {
		return pM;
	}

	public void setpM(int pM) {
		this.pM = pM;
	}

	public double getpR() {
		return pR;
	}

	public void setpR(double pR) {
		this.pR = pR;
	}

	public int getpT() {
		return pT;
	}

	public void setpT(int pT) {
		this.pT = pT;
	}

	/**
	 * Returns the shared CREATOR field rather than building a new creator.
	 */
	public static Parcelable.Creator<ProjectInfo> getCreator() {
		return CREATOR;
	}

	public static final Parcelable.Creator<ProjectInfo> CREATOR = new Parcelable.Creator<ProjectInfo>() {
		public ProjectInfo createFromParcel(Parcel in) {

			// Each read must match writeToParcel one-for-one, including its type (string, string,
			// string, long, int, double, int), or every later value shifts.
			String _projectName = in.readString();
			String _projectImg = in.readString();
			String _projectId = in.readString();
			long _projectCreateTime = in.readLong();
			int _projectMjts = in.readInt();
			double _projectRaised = in.readDouble();
			int _projectType = in.readInt();
			return new ProjectInfo(_projectName, _projectImg, _projectId,
					_projectCreateTime, _projectMjts, _projectRaised,
					_projectType);
		}

		public ProjectInfo[] newArray(int size) {
			return new ProjectInfo[size];
		}
	};

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order defines what createFromParcel expects to read.
		dest.writeString(pN);
		dest.writeString(pImg);
		dest.writeString(pId);
		dest.writeLong(pC);
		dest.writeInt(pM);
		dest.writeDouble(pR);
		dest.writeInt(pT);

	}

	@Override
	public String toString() {
		return "ProjectInfo [pN=" + pN + ", pImg=" + pImg + ", pId=" + pId
				+ ", pC=" + pC + ", pM=" + pM + ", pR=" + pR + ", pT=" + pT
				+ "]";
	}

}
