/*
 * Sorts asset categories alphabetically by their title in one fixed locale. Sorting works only
 * through compare, since the order-by string is empty.
 */
package ru.briledex.util;

import com.liferay.portal.kernel.util.OrderByComparator;
import com.liferay.portlet.asset.model.AssetCategory;

import java.util.Locale;

public class AssetCategoryTitleComparator extends OrderByComparator {

	private static final long serialVersionUID = 7359867655066490996L;

	private Locale locale;
	
	public AssetCategoryTitleComparator(final Locale locale) {
		
		this.locale = locale;
	}
	
	@Override
	public int compare(Object obj1, Object obj2) {
		
		AssetCategory category1 = (AssetCategory) obj1;
		AssetCategory category2 = (AssetCategory) obj2;
		
		// The same reference counts as equal before any title is looked up.
		if ( category1 == category2 ) {
			
			return 0;
		}
		
		String title1 = category1.getTitle(locale);
		String title2 = category2.getTitle(locale);
		
		// String.compareTo is case-sensitive and compares UTF-16 code units, so "Zebra" sorts
		// before "apple" because 'Z' is 90 and 'a' is 97.
		return title1.compareTo(title2);
	}

	@Override
	public String getOrderBy() {
		
		return "";
	}

}
