/*
 * Stand-in for the Liferay portal: the host that this library runs in, rebuilt only as far as the
 * library calls it, over an in-memory store. install() joins it to the portal API of
 * portal-service 6.2.5 (services through the bean locator, utilities through their setters) and
 * empties its store; tests and the example then add the portal's data through add(...).
 */
package ru.briledex.stubs;

import com.liferay.counter.service.CounterLocalService;
import com.liferay.mail.service.MailService;
import com.liferay.portal.NoSuchModelException;
import com.liferay.portal.kernel.bean.BeanLocator;
import com.liferay.portal.kernel.bean.BeanLocatorException;
import com.liferay.portal.kernel.bean.PortalBeanLocatorUtil;
import com.liferay.portal.kernel.language.Language;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.mail.MailMessage;
import com.liferay.portal.kernel.upload.UploadPortletRequest;
import com.liferay.portal.kernel.util.Html;
import com.liferay.portal.kernel.util.HtmlUtil;
import com.liferay.portal.kernel.util.PrefsProps;
import com.liferay.portal.kernel.util.PrefsPropsUtil;
import com.liferay.portal.model.Group;
import com.liferay.portal.model.Layout;
import com.liferay.portal.model.LayoutSet;
import com.liferay.portal.service.AddressLocalService;
import com.liferay.portal.service.EmailAddressLocalService;
import com.liferay.portal.service.GroupLocalService;
import com.liferay.portal.service.LayoutLocalService;
import com.liferay.portal.service.LayoutSetLocalService;
import com.liferay.portal.service.LayoutSetPrototypeLocalService;
import com.liferay.portal.service.ListTypeService;
import com.liferay.portal.service.OrganizationLocalService;
import com.liferay.portal.service.PhoneLocalService;
import com.liferay.portal.service.RoleLocalService;
import com.liferay.portal.service.UserGroupLocalService;
import com.liferay.portal.service.UserGroupRoleLocalService;
import com.liferay.portal.service.UserLocalService;
import com.liferay.portal.service.WebsiteLocalService;
import com.liferay.portal.util.Portal;
import com.liferay.portal.util.PortalUtil;
import com.liferay.portal.webserver.WebServerServletToken;
import com.liferay.portal.webserver.WebServerServletTokenUtil;
import com.liferay.portlet.sites.util.Sites;
import com.liferay.portlet.sites.util.SitesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public final class PortalStandIn {

	private static final Map<String, Object> services = new HashMap<String, Object>();

	private static final Map<Class<?>, Map<Long, Map<String, Object>>> rows =
		new HashMap<Class<?>, Map<Long, Map<String, Object>>>();

	private static long counter;

	private static final Map<String, Long> classNameIds = new HashMap<String, Long>();

	private static final Map<String, String> companySettings = new HashMap<String, String>();

	private static final List<MailMessage> outbox = new ArrayList<MailMessage>();

	private PortalStandIn() {
	}

	/**
	 * Joins the stand-in to the portal API and empties its store.
	 */
	public static synchronized void install() {
		rows.clear();
		counter = 0;
		classNameIds.clear();
		companySettings.clear();
		outbox.clear();
		if (services.isEmpty()) {
			service(CounterLocalService.class, new ContactServices.Counter());
			service(EmailAddressLocalService.class, new ContactServices.EmailAddresses());
			service(PhoneLocalService.class, new ContactServices.Phones());
			service(AddressLocalService.class, new ContactServices.Addresses());
			service(WebsiteLocalService.class, new ContactServices.Websites());
			service(ListTypeService.class, new ContactServices.ListTypes());
			service(UserLocalService.class, new GroupServices.Users());
			service(GroupLocalService.class, new GroupServices.Groups());
			service(OrganizationLocalService.class, new GroupServices.Organizations());
			service(UserGroupLocalService.class, new GroupServices.UserGroups());
			service(RoleLocalService.class, new GroupServices.Roles());
			service(UserGroupRoleLocalService.class, new GroupServices.UserGroupRoles());
			service(LayoutSetLocalService.class, new GroupServices.LayoutSets());
			service(LayoutSetPrototypeLocalService.class, new GroupServices.LayoutSetPrototypes());
			service(LayoutLocalService.class, new GroupServices.Layouts());
			service(MailService.class, new Utilities.MailImpl());
		}
		PortalBeanLocatorUtil.setBeanLocator(new Locator());
		new PortalUtil().setPortal(Forward.to(Portal.class, new Utilities.PortalImpl()));
		new HtmlUtil().setHtml(Forward.to(Html.class, new Utilities.HtmlImpl()));
		new LanguageUtil().setLanguage(Forward.to(Language.class, new Utilities.LanguageImpl()));
		new WebServerServletTokenUtil().setWebServerServletToken(
			Forward.to(WebServerServletToken.class, new Utilities.TokenImpl()));
		new SitesUtil().setSites(Forward.to(Sites.class, new Utilities.SitesImpl()));
		new PrefsPropsUtil().setPrefsProps(Forward.to(PrefsProps.class, new Utilities.PrefsPropsImpl()));
	}

	/**
	 * Stores a new model of the given type from property name and value pairs, and returns it.
	 * Without an id property, the id comes from the portal's counter. A group gets its public and
	 * private layout sets, as in the portal; a Layout is a page of the set named by its groupId
	 * and privateLayout.
	 */
	public static synchronized <T> T add(Class<T> type, Object... properties) {
		Map<String, Object> values = new HashMap<String, Object>();
		for (int i = 0; i < properties.length; i += 2) {
			values.put((String) properties[i], properties[i + 1]);
		}
		if (!values.containsKey(Models.idProperty(type))) {
			values.put(Models.idProperty(type), increment());
		}
		T model = save(Models.create(type, values));
		if (type == Group.class) {
			for (boolean privateLayout : new boolean[] {false, true}) {
				add(LayoutSet.class, "groupId", values.get("groupId"), "companyId", values.get("companyId"),
					"privateLayout", privateLayout);
			}
		}
		return model;
	}

	/**
	 * The pages of one layout set.
	 */
	public static List<Layout> pages(long groupId, boolean privateLayout) {
		List<Layout> pages = new ArrayList<Layout>();
		for (Layout layout : all(Layout.class)) {
			if (layout.getGroupId() == groupId && layout.isPrivateLayout() == privateLayout) {
				pages.add(layout);
			}
		}
		return pages;
	}

	/**
	 * Sets one of the company's settings, read through PrefsPropsUtil.getString(companyId, key).
	 */
	public static synchronized void setCompanySetting(long companyId, String key, String value) {
		companySettings.put(companyId + "/" + key, value);
	}

	static synchronized String companySetting(long companyId, String key) {
		return companySettings.get(companyId + "/" + key);
	}

	/**
	 * Every message handed to the portal's mail service since install(), oldest first.
	 */
	public static List<MailMessage> outbox() {
		return outbox;
	}

	/**
	 * A portlet's upload request whose parameters are those of the given servlet request.
	 */
	public static UploadPortletRequest uploadRequest(HttpServletRequest request) {
		return Forward.to(UploadPortletRequest.class, request);
	}

	public static synchronized long classNameId(String className) {
		Long id = classNameIds.get(className);
		if (id == null) {
			id = increment();
			classNameIds.put(className, id);
		}
		return id;
	}

	static synchronized long increment() {
		return ++counter;
	}

	/**
	 * Stores the model as it is now, replacing the stored row of its id.
	 */
	public static synchronized <T> T save(T model) {
		Class<?> type = Models.type(model);
		Map<String, Object> properties = Models.properties(model);
		long id = ((Number) properties.get(Models.idProperty(type))).longValue();
		table(type).put(id, new HashMap<String, Object>(properties));
		return model;
	}

	static synchronized <T> T fetch(Class<T> type, long id) {
		Map<String, Object> properties = table(type).get(id);
		return properties == null ? null : Models.create(type, properties);
	}

	static <T> T get(Class<T> type, long id) throws NoSuchModelException {
		T model = fetch(type, id);
		if (model == null) {
			throw new NoSuchModelException("No " + type.getSimpleName() + " exists with the primary key " + id);
		}
		return model;
	}

	static synchronized <T> T delete(Class<T> type, long id) throws NoSuchModelException {
		T model = get(type, id);
		table(type).remove(id);
		return model;
	}

	static synchronized <T> List<T> all(Class<T> type) {
		List<T> models = new ArrayList<T>();
		for (Map<String, Object> properties : table(type).values()) {
			models.add(Models.create(type, properties));
		}
		return models;
	}

	/**
	 * The rows of one entity: its company, the id of its class name and its primary key.
	 */
	static <T> List<T> owned(Class<T> type, long companyId, String className, long classPK) {
		long classNameId = classNameId(className);
		List<T> owned = new ArrayList<T>();
		for (T model : all(type)) {
			Map<String, Object> p = Models.properties(model);
			if (number(p.get("companyId")) == companyId && number(p.get("classPK")) == classPK
					&& number(p.get("classNameId")) == classNameId) {
				owned.add(model);
			}
		}
		return owned;
	}

	static long number(Object value) {
		return value == null ? 0 : ((Number) value).longValue();
	}

	private static Map<Long, Map<String, Object>> table(Class<?> type) {
		Map<Long, Map<String, Object>> table = rows.get(type);
		if (table == null) {
			table = new LinkedHashMap<Long, Map<String, Object>>();
			rows.put(type, table);
		}
		return table;
	}

	private static void service(Class<?> type, Object target) {
		services.put(type.getName(), Forward.to(type, target));
	}

	private static final class Locator implements BeanLocator {

		@Override
		public ClassLoader getClassLoader() {
			return PortalStandIn.class.getClassLoader();
		}

		@Override
		public String[] getNames() {
			return services.keySet().toArray(new String[0]);
		}

		@Override
		public Class<?> getType(String name) {
			return locate(name).getClass();
		}

		@Override
		public <T> Map<String, T> locate(Class<T> type) {
			throw new UnsupportedOperationException("BeanLocator.locate(Class) is not in the portal stand-in");
		}

		@Override
		public Object locate(String name) {
			Object service = services.get(name);
			if (service == null) {
				throw new BeanLocatorException(name + " is not in the portal stand-in");
			}
			return service;
		}
	}
}
