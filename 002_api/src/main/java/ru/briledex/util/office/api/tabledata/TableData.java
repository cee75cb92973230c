/*
 * Holds a table as column names plus rows, each row a string-to-string map; the emptiness checks
 * need both to be present.
 */
package ru.briledex.util.office.api.tabledata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TableData {

	private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private List<String> columnNames = new ArrayList<String>();
	private int rowsCount = 0;

	public List<String> getColumnNames() {
		return columnNames;
	}

	/**
	 * Replaces the list with a resizable copy, so addColumnName still works afterwards.
	 */
	public void setColumnNames(String columnNames[]) {
		this.columnNames = new ArrayList<String>(Arrays.asList(columnNames)); 
	}

	/**
	 * Appends rather than replaces: existing [A] plus [B, C] gives [A, B, C].
	 */
	public void setColumnNames(List<String> columnNames) {
		this.columnNames.addAll(columnNames);
	}

	public void addColumnName(String columnName) {
		this.columnNames.add(columnName);
	}

	public List<Map<String, String>> getRows() {
		return rows;
	}

	public void addRow(Map<String, String> row) {
		this.rows.add(row);
		this.rowsCount++;
	}

	public int getRowsCount() {
		return rowsCount;
	}
	
	public boolean isEmpty() {
		// A table with columns but no rows counts as empty.
		return (this.columnNames.isEmpty()) || (this.rows.isEmpty()) || (this.rowsCount == 0);
	}
	
	public boolean isNotEmpty() {
		return (!this.columnNames.isEmpty()) && (!this.rows.isEmpty()) && (this.rowsCount > 0);
	}

}
