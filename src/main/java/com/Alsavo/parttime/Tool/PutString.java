/*
 * Callback interface that hands a single String to its receiver.
 */
package com.Alsavo.parttime.Tool;

public interface PutString {
	void GetString(String string);
}
