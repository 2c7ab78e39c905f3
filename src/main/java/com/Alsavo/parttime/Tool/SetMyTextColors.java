/*
 * Maps a job type name to a hex colour string through a fixed chain of exact, case-sensitive
 * string comparisons, for use with Color.parseColor.
 */
package com.Alsavo.parttime.Tool;

public class SetMyTextColors {
	/**
	 * type_name must not be null, because each branch calls equals on it.
	 */
	public static  String SetColor(String type_name){
		String COLOR=null;
		if (type_name.equals("演员")) {
			COLOR="#a378ff";
		} else if (type_name.equals("推广")) {
			COLOR="#ffb300";
		} else if (type_name.equals("调研")) {
			COLOR="#ff8d36";
		} else if (type_name.equals("司仪")) {
			COLOR="#40d3ab";
		} else if (type_name.equals("礼仪模特")) {
			COLOR="#ed72d7";
		} else if (type_name.equals("家教")) {
			COLOR="#fd2c4c";
		} else if (type_name.equals("充场")) {
			COLOR="#3396ff";
		} else if (type_name.equals("服务员")) {
			COLOR="#8f82bc";
		} else if (type_name.equals("校园代理")) {
			COLOR="#1da156";
		} else if (type_name.equals("发单")) {
			COLOR="#eabc06";
		} else if (type_name.equals("促销")) {
			COLOR="#3375ff";
		} else if (type_name.equals("客服")) {
			COLOR="#68aad0";
		} else if (type_name.equals("快递")) {
			COLOR="#e04a39";
		} else if (type_name.equals("钟点工")) {
			COLOR="#1fc435";
		} else if (type_name.equals("实习生")) {
			COLOR="#ff5e5e";
		} else if (type_name.equals("保安")) {
			COLOR="#3b5999";
		} else if (type_name.equals("其他")) {
			COLOR="#7393e3";
		}else {
			COLOR="#5ae5f1";
		}

		return COLOR;
	}
}
