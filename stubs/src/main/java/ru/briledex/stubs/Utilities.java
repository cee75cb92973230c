/*
 * Stand-in for the Liferay portal: the portal utilities that this library calls (PortalUtil,
 * HtmlUtil, LanguageUtil, WebServerServletTokenUtil, SitesUtil, PrefsPropsUtil) and the mail
 * service, each a plain class behind the portal's interface. The mail service sends nothing: it
 * keeps each message in the stand-in's outbox.
 */
package ru.briledex.stubs;

import com.liferay.portal.kernel.lar.PortletDataHandlerKeys;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.mail.MailMessage;
import com.liferay.portal.model.Group;
import com.liferay.portal.model.LayoutSet;
import com.liferay.portal.model.LayoutSetPrototype;
import com.liferay.portal.service.ServiceContext;
import com.liferay.portal.theme.ThemeDisplay;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringEscapeUtils;

public final class Utilities {

	private Utilities() {
	}

	public static class PortalImpl {

		/**
		 * One stable id per class name.
		 */
		public long getClassNameId(String className) {
			return PortalStandIn.classNameId(className);
		}

		/**
		 * "/web" for public pages or "/group" for private ones, and the group's friendly URL.
		 */
		public String getLayoutSetFriendlyURL(LayoutSet layoutSet, ThemeDisplay themeDisplay)
				throws Exception {
			Group group = PortalStandIn.get(Group.class, layoutSet.getGroupId());
			return (layoutSet.isPrivateLayout() ? "/group" : "/web") + group.getFriendlyURL();
		}
	}

	public static class HtmlImpl {

		public String unescape(String text) {
			return StringEscapeUtils.unescapeHtml(text);
		}
	}

	public static class LanguageImpl {

		/**
		 * The text of the key in the stand-in's Language bundle for the locale, else the key.
		 */
		public String get(Locale locale, String key) {
			try {
				return ResourceBundle.getBundle(
					"ru.briledex.stubs.Language", locale,
					ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES)).getString(key);
			}
			catch (MissingResourceException e) {
				return key;
			}
		}
	}

	public static class TokenImpl {

		private final Map<Long, String> tokens = new HashMap<Long, String>();

		/**
		 * One token per image id, the same on every call.
		 */
		public synchronized String getToken(long imageId) {
			if (!tokens.containsKey(imageId)) {
				tokens.put(imageId, Long.toString(System.nanoTime(), 36));
			}
			return tokens.get(imageId);
		}
	}

	public static class PrefsPropsImpl {

		private final Properties portal = new Properties();

		PrefsPropsImpl() {
			try {
				portal.load(Utilities.class.getResourceAsStream("portal.properties"));
			}
			catch (IOException e) {
				throw new IllegalStateException("The stand-in's portal.properties cannot be read", e);
			}
		}

		/**
		 * The company's setting, else the portal-wide value.
		 */
		public String getString(long companyId, String key) {
			String value = PortalStandIn.companySetting(companyId, key);
			return value != null ? value : getString(key);
		}

		public String getString(String key) {
			return portal.getProperty(key);
		}
	}

	public static class MailImpl {

		private static final Log log = LogFactoryUtil.getLog(MailImpl.class);

		public void sendEmail(MailMessage mailMessage) {
			PortalStandIn.outbox().add(mailMessage);
			log.info("Mail from " + mailMessage.getFrom() + " to " + Arrays.toString(mailMessage.getTo())
				+ ": " + mailMessage.getSubject());
		}
	}

	public static class SitesImpl {

		/**
		 * The options under which a site template's pages are exported and imported.
		 */
		public Map<String, String[]> getLayoutSetPrototypeParameters(ServiceContext serviceContext) {
			Map<String, String[]> parameters = new HashMap<String, String[]>();
			for (String key : new String[] {
					PortletDataHandlerKeys.DELETE_MISSING_LAYOUTS, PortletDataHandlerKeys.PERMISSIONS,
					PortletDataHandlerKeys.PORTLET_CONFIGURATION_ALL, PortletDataHandlerKeys.PORTLET_DATA_ALL,
					PortletDataHandlerKeys.LAYOUT_SET_SETTINGS, PortletDataHandlerKeys.THEME_REFERENCE}) {
				parameters.put(key, new String[] {Boolean.TRUE.toString()});
			}
			return parameters;
		}

		/**
		 * Links the group's public and private layout sets to those prototypes with those flags;
		 * id 0 leaves a set unlinked.
		 */
		public void updateLayoutSetPrototypesLinks(Group group, long publicLayoutSetPrototypeId,
				long privateLayoutSetPrototypeId, boolean publicLayoutSetPrototypeLinkEnabled,
				boolean privateLayoutSetPrototypeLinkEnabled) throws Exception {
			link(group, false, publicLayoutSetPrototypeId, publicLayoutSetPrototypeLinkEnabled);
			link(group, true, privateLayoutSetPrototypeId, privateLayoutSetPrototypeLinkEnabled);
		}

		private static void link(Group group, boolean privateLayout, long prototypeId, boolean linkEnabled)
				throws Exception {
			LayoutSet layoutSet = new GroupServices.LayoutSets().getLayoutSet(group.getGroupId(), privateLayout);
			String uuid = prototypeId > 0 ? PortalStandIn.get(LayoutSetPrototype.class, prototypeId).getUuid() : "";
			layoutSet.setLayoutSetPrototypeUuid(uuid);
			layoutSet.setLayoutSetPrototypeLinkEnabled(prototypeId > 0 && linkEnabled);
			PortalStandIn.save(layoutSet);
		}
	}
}
