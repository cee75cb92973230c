/*
 * Stand-in for the Liferay portal: the portal's model objects (Phone, User, Group and the others)
 * as map-backed beans. Each get/is/set names one property; an unset primitive is 0 or false and
 * an unset text is blank, as the portal's models give them. A localized getter such as
 * getTitle(Locale) or getName(languageId) reads the map set by setTitleMap or setNameMap. Members
 * that the portal computes from stored data are computed here from the stand-in's store; any
 * other member throws UnsupportedOperationException.
 */
package ru.briledex.stubs;

import com.liferay.portal.NoSuchModelException;
import com.liferay.portal.model.Group;
import com.liferay.portal.model.LayoutSet;
import com.liferay.portal.model.Organization;
import com.liferay.portal.model.Role;
import com.liferay.portal.model.User;
import com.liferay.portal.model.UserGroup;
import com.liferay.portal.model.UserGroupRole;
import com.liferay.portal.theme.ThemeDisplay;
import com.liferay.portal.webserver.WebServerServletTokenUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public final class Models {

	private static final Object NOT_COMPUTED = new Object();

	/**
	 * A group's type checks, each by the class that owns such a group.
	 */
	private static final Map<String, Class<?>> GROUP_OWNERS = new HashMap<String, Class<?>>();

	static {
		GROUP_OWNERS.put("isOrganization", Organization.class);
		GROUP_OWNERS.put("isUser", User.class);
		GROUP_OWNERS.put("isUserGroup", UserGroup.class);
		GROUP_OWNERS.put("isRegularSite", Group.class);
	}

	private Models() {
	}

	/**
	 * A model of the given type over a copy of the given properties.
	 */
	public static <T> T create(Class<T> type, Map<String, Object> properties) {
		return type.cast(Proxy.newProxyInstance(
			Models.class.getClassLoader(), new Class<?>[] {type},
			new Bean(type, new HashMap<String, Object>(properties))));
	}

	static Class<?> type(Object model) {
		return bean(model).type;
	}

	static Map<String, Object> properties(Object model) {
		return bean(model).properties;
	}

	/**
	 * The property that holds the id of a model: phoneId for Phone, groupId for Group.
	 */
	static String idProperty(Class<?> type) {
		String name = type.getSimpleName();
		return Character.toLowerCase(name.charAt(0)) + name.substring(1) + "Id";
	}

	private static Bean bean(Object model) {
		return (Bean) Proxy.getInvocationHandler(model);
	}

	private static boolean isModel(Object object) {
		return object != null && Proxy.isProxyClass(object.getClass())
			&& Proxy.getInvocationHandler(object) instanceof Bean;
	}

	/**
	 * Whether the group's classNameId is that of the owner class.
	 */
	private static boolean ownedBy(Map<String, Object> group, Class<?> owner) {
		return PortalStandIn.number(group.get("classNameId")) == PortalStandIn.classNameId(owner.getName());
	}

	private static Object computed(Bean bean, String name, Object[] args) throws Exception {
		Map<String, Object> p = bean.properties;
		if (bean.type == User.class && name.equals("getFullName")) {
			StringBuilder fullName = new StringBuilder();
			for (String part : new String[] {"firstName", "middleName", "lastName"}) {
				if (StringUtils.isNotBlank((String) p.get(part))) {
					fullName.append(fullName.length() > 0 ? " " : "").append(p.get(part));
				}
			}
			return fullName.toString();
		}
		if (bean.type == User.class && name.equals("getGroup")) {
			for (Group group : PortalStandIn.all(Group.class)) {
				if (group.isUser() && group.getClassPK() == PortalStandIn.number(p.get("userId"))) {
					return group;
				}
			}
			throw new NoSuchModelException("No Group exists for the user " + p.get("userId"));
		}
		if (bean.type == User.class && name.equals("getPortraitURL")) {
			long portraitId = PortalStandIn.number(p.get("portraitId"));
			return ((ThemeDisplay) args[0]).getPathImage() + "/user_portrait?img_id=" + portraitId
				+ "&t=" + WebServerServletTokenUtil.getToken(portraitId);
		}
		if (bean.type == Group.class && name.equals("getOrganizationId")) {
			return ownedBy(p, Organization.class) ? PortalStandIn.number(p.get("classPK")) : 0L;
		}
		if (bean.type == Group.class && GROUP_OWNERS.containsKey(name)) {
			return ownedBy(p, GROUP_OWNERS.get(name));
		}
		if (bean.type == UserGroupRole.class && (name.equals("getRole") || name.equals("getUser"))) {
			return name.equals("getRole") ? PortalStandIn.get(Role.class, PortalStandIn.number(p.get("roleId")))
				: PortalStandIn.get(User.class, PortalStandIn.number(p.get("userId")));
		}
		if (bean.type == LayoutSet.class && name.equals("getPageCount")) {
			return PortalStandIn.pages(PortalStandIn.number(p.get("groupId")), Boolean.TRUE.equals(p.get("privateLayout"))).size();
		}
		return NOT_COMPUTED;
	}

	private static final class Bean implements InvocationHandler {

		private final Class<?> type;

		private final Map<String, Object> properties;

		Bean(Class<?> type, Map<String, Object> properties) {
			this.type = type;
			this.properties = properties;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			int count = args == null ? 0 : args.length;
			Class<?> returnType = method.getReturnType();
			Object id = properties.get(idProperty(type));
			if (name.equals("equals") && count == 1) {
				// Models are equal when they are of one type and have one id, as the portal's are.
				return proxy == args[0] || (id != null && isModel(args[0]) && type(args[0]) == type
					&& id.equals(properties(args[0]).get(idProperty(type))));
			}
			if (name.equals("hashCode") && count == 0) {
				return id == null ? System.identityHashCode(proxy) : id.hashCode();
			}
			if (name.equals("toString") && count == 0) {
				return type.getSimpleName() + properties;
			}
			if (name.equals("getPrimaryKey") && count == 0) {
				return value(idProperty(type), returnType);
			}
			Object computed = computed(this, name, args);
			if (computed != NOT_COMPUTED) {
				return computed;
			}
			if (name.startsWith("set") && count == 1) {
				properties.put(property(name, 3), args[0]);
				return null;
			}
			if (name.startsWith("get") && count == 0) {
				return value(property(name, 3), returnType);
			}
			if (name.startsWith("is") && count == 0) {
				return value(property(name, 2), returnType);
			}
			if (name.startsWith("get") && count == 1 && returnType == String.class
					&& (args[0] instanceof Locale || args[0] instanceof String)) {
				Map<?, ?> localized = (Map<?, ?>) properties.get(property(name, 3) + "Map");
				if (localized != null) {
					for (Map.Entry<?, ?> entry : localized.entrySet()) {
						if (entry.getKey().toString().equals(args[0].toString())) {
							return entry.getValue();
						}
					}
				}
				return "";
			}
			throw new UnsupportedOperationException(
				type.getSimpleName() + "." + name + " is not in the portal stand-in");
		}

		private static String property(String methodName, int prefixLength) {
			return Character.toLowerCase(methodName.charAt(prefixLength))
				+ methodName.substring(prefixLength + 1);
		}

		private Object value(String property, Class<?> returnType) {
			Object value = properties.get(property);
			if (value == null) {
				if (returnType == boolean.class) {
					return false;
				}
				if (returnType == String.class) {
					return "";
				}
				if (!returnType.isPrimitive()) {
					return null;
				}
				value = 0;
			}
			if (value instanceof Number) {
				Number number = (Number) value;
				if (returnType == long.class || returnType == Long.class) {
					return number.longValue();
				}
				if (returnType == int.class || returnType == Integer.class) {
					return number.intValue();
				}
				if (returnType == double.class || returnType == Double.class) {
					return number.doubleValue();
				}
			}
			return value;
		}
	}
}
