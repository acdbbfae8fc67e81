package com.evvezo.telex_landmark.htmltextview;

import android.text.style.ClickableSpan;

/**
 * Class which represents a clickable span for a table.
 */
public abstract class ClickableTableSpan extends ClickableSpan {
	/**
	 * The table's HTML content.
	 */
	protected String tableHtml;

	/**
	 * Setter for the table's HTML content.
	 *
	 * @param tableHtml
	 * 			the table's HTML content
	 */
	public void setTableHtml(String tableHtml) {
		// Replaces any HTML stored earlier; one span holds one table's HTML at a time.
		this.tableHtml = tableHtml;
	}

	/**
	 * Getter for the table's HTML content.
	 *
	 * @return the table's HTML content
	 */
	public String getTableHtml() {
		// Returns null if setTableHtml was never called.
		return this.tableHtml;
	}
	
	/**
	 * Create a new instance of this class.
	 * 
	 * @return
	 * 		instance of this class
	 */
	public abstract ClickableTableSpan newInstance();
}
