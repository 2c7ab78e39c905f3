/*
 * Callback interface that hands a list of SelectTime entries to its receiver.
 */
package com.Alsavo.parttime.Tool;

import java.util.List;

public interface PostList {
	void GetList(List<SelectTime> list);
}
