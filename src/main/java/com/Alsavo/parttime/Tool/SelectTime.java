/*
 * Holds one selectable work day for a job: whether it is checked, its id, its date and its
 * weekday. Only the checked flag can change after construction; the other three are read through
 * getters.
 */
package com.Alsavo.parttime.Tool;

/**
 * 工作日期: 是否选中, 日期id, 日期(yyyy-MM-dd), 星期
 */
public class SelectTime {
	private boolean ischeck;
	private String time_id;
	private String time;
	private String week;

	public SelectTime(boolean ischeck, String time_id, String time, String week) {
		this.ischeck = ischeck;
		this.time_id = time_id;
		this.time = time;
		this.week = week;
	}

	public boolean isIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}

	public String getTime_id() {
		return time_id;
	}

	public String getTime() {
		return time;
	}

	public String getWeek() {
		return week;
	}

	@Override
	public String toString() {
		return "SelectTime [ischeck=" + ischeck + ", time_id=" + time_id + ", time=" + time + ", week=" + week + "]";
	}
}
