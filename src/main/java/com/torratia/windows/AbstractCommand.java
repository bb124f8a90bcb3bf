/*
 * Contract for a runnable command that also supplies its own description and icon.
 */
package com.torratia.windows;

public interface AbstractCommand {	
	public void Execute(); 
	public String GetDescription();
	public int GetIcon();
}
