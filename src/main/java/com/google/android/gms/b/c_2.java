/*
 * Contract for turning a description and an exception into one summary string.
 */
package com.google.android.gms.b;

public interface c_2 {
	public String a(String description, Throwable throwable);
}
