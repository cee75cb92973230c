package ru.briledex.util;

/**
 * Implements Liferay's WebKeys interface, so its constants can be reached through this class
 * alongside the project's own keys.
 */
public class WebKeys implements com.liferay.portal.kernel.util.WebKeys {

	public static final String JSP_PAGE = "jspPage";
	
	/**
	 * Alternative redirect.
	 */
	public static final String AUX_REDIRECT = "auxRedirect";
	
	public static final String REDIRECT = "redirect";

	public static final String SITE_ID = "siteId";
	
	public static final String DISPLAY_USER_SCREEN_NAME = "displayUserScreenName";
	
	public static final String TABS1 = "tabs1";
	
	public static final String SEARCH_TERMS = "searchTerms";
	
	public static final String SORT_BY = "sortBy";
	
	/**
	 * Item abstract length.
	 */
	public static final String ASSET_PUBLISHER_ABSTRACT_LENGTH = "ASSET_PUBLISHER_ABSTRACT_LENGTH";
	
	/**
	 * Velocity template used for rendering
	 * dynamic catalog items.
	 */
	public static final String VELOCITY_PUBLISHER_ITEM_TEMPLATE = "template";

	/**
	 * Velocity template used for rendering
	 * dynamic catalog beginning.
	 */
	public static final String VELOCITY_PUBLISHER_BEGIN_TEMPLATE = "begin-template";
	
	/**
	 * Velocity template used for rendering
	 * dynamic catalog end.
	 */
	public static final String VELOCITY_PUBLISHER_END_TEMPLATE = "end-template";
	
}
