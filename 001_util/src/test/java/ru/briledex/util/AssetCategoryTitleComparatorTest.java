/*
 * Checks that AssetCategoryTitleComparator orders categories by their title in the locale it was
 * built with. Each test category carries one English and one Russian title, so one list can sort
 * into two different orders. The tests also cover comparing an instance with itself and the
 * comparator's empty ORDER BY text.
 */
package ru.briledex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.liferay.portlet.asset.model.AssetCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import ru.briledex.stubs.PortalStandIn;

public class AssetCategoryTitleComparatorTest {

	private static final Locale RU = new Locale("ru", "RU");

	@Before
	public void installPortal() {
		PortalStandIn.install();
	}

	/**
	 * The category holds both titles in its titleMap, so getTitle(locale) answers differently for
	 * Locale.US and for RU.
	 */
	private static AssetCategory category(String english, String russian) {
		Map<Locale, String> titles = new HashMap<Locale, String>();
		titles.put(Locale.US, english);
		titles.put(RU, russian);
		return PortalStandIn.add(AssetCategory.class, "titleMap", titles);
	}

	private static List<String> sortedTitles(List<AssetCategory> categories, Locale locale) {
		// Sorting a copy leaves the caller's list in its original order, so a second call with
		// another locale starts from the same input.
		List<AssetCategory> sorted = new ArrayList<AssetCategory>(categories);
		Collections.sort(sorted, new AssetCategoryTitleComparator(locale));
		List<String> titles = new ArrayList<String>();
		for (AssetCategory category : sorted) {
			titles.add(category.getTitle(locale));
		}
		return titles;
	}

	@Test
	public void sortsByTheTitleInTheGivenLocale() {
		// "Art" is paired with "Музыка", so the orders differ by locale. US sorts the categories
		// as 2, 1, 3 (Art, Books, Cars), while RU sorts them as 3, 1, 2 (Авто, Книги, Музыка).
		List<AssetCategory> categories = Arrays.asList(
			category("Books", "Книги"), category("Art", "Музыка"), category("Cars", "Авто"));

		assertEquals(Arrays.asList("Art", "Books", "Cars"), sortedTitles(categories, Locale.US));
		assertEquals(Arrays.asList("Авто", "Книги", "Музыка"), sortedTitles(categories, RU));
	}

	@Test
	public void sameInstanceIsEqualAndOrderByIsEmpty() {
		AssetCategoryTitleComparator comparator = new AssetCategoryTitleComparator(Locale.US);
		AssetCategory category = category("Books", "Книги");

		assertEquals(0, comparator.compare(category, category));
		// The expected result requires case-sensitive ordering. 'Z' (90) sorts before 'a' (97), so
		// "Zoo" comes before "apple"; an order that ignored case would reverse them.
		assertTrue(comparator.compare(category("Zoo", "Зоо"), category("apple", "яблоко")) < 0);
		assertEquals("", comparator.getOrderBy());
	}
}
