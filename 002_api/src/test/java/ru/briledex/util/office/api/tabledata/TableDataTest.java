/*
 * Tests TableData, which holds the column names and rows of a table. The array form of
 * setColumnNames replaces the names, while the List form and addColumnName append. The row count
 * follows addRow only, and a table is empty unless it has both column names and counted rows.
 */
package ru.briledex.util.office.api.tabledata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class TableDataTest {

	/**
	 * A one-entry row map; addRow takes it even when the key is not among the column names.
	 */
	private static Map<String, String> row(String column, String value) {
		Map<String, String> row = new HashMap<String, String>();
		row.put(column, value);
		return row;
	}

	@Test
	public void buildsATableForAPrintedDocument() {
		TableData table = new TableData();
		table.setColumnNames(new String[] {"name", "phone"});
		table.addRow(row("name", "Ivan"));
		table.addRow(row("name", "Olga"));

		assertEquals(Arrays.asList("name", "phone"), table.getColumnNames());
		assertEquals(2, table.getRowsCount());
		assertTrue(table.isNotEmpty());
		assertFalse(table.isEmpty());
	}

	@Test
	public void arrayNamesReplaceAndListNamesAppend() {
		TableData table = new TableData();
		table.setColumnNames(new String[] {"a", "b"});
		// Replaces the names, so "a" and "b" are gone and only "c" remains.
		table.setColumnNames(new String[] {"c"});
		assertEquals(Arrays.asList("c"), table.getColumnNames());

		table.setColumnNames(Arrays.asList("d", "e"));
		table.addColumnName("f");
		assertEquals(Arrays.asList("c", "d", "e", "f"), table.getColumnNames());
	}

	@Test
	public void rowsAddedThroughGetRowsAreNotCounted() {
		TableData table = new TableData();
		table.setColumnNames(Collections.singletonList("a"));
		// A row added straight to the list from getRows is stored but leaves getRowsCount at 0, so
		// the table stays empty. The next addRow makes the count 1, not 2.
		table.getRows().add(row("a", "1"));

		assertEquals(0, table.getRowsCount());
		assertTrue(table.isEmpty());
		assertFalse(table.isNotEmpty());

		table.addRow(row("a", "2"));
		assertEquals(1, table.getRowsCount());
		assertTrue(table.isNotEmpty());
	}

	@Test
	public void onlyColumnsOrOnlyRowsIsEmpty() {
		TableData onlyColumns = new TableData();
		onlyColumns.addColumnName("a");
		assertTrue(onlyColumns.isEmpty());
		assertFalse(onlyColumns.isNotEmpty());

		TableData onlyRows = new TableData();
		// A counted row without any column name still leaves the table empty.
		onlyRows.addRow(row("a", "1"));
		assertTrue(onlyRows.isEmpty());
		assertFalse(onlyRows.isNotEmpty());
	}
}
