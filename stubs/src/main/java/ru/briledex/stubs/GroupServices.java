/*
 * Stand-in for the Liferay portal: the user, group, role and layout services that this library
 * calls, over the stand-in's in-memory store.
 */
package ru.briledex.stubs;

import com.liferay.portal.NoSuchModelException;
import com.liferay.portal.kernel.util.OrderByComparator;
import com.liferay.portal.model.Group;
import com.liferay.portal.model.Layout;
import com.liferay.portal.model.LayoutSet;
import com.liferay.portal.model.LayoutSetPrototype;
import com.liferay.portal.model.Organization;
import com.liferay.portal.model.Role;
import com.liferay.portal.model.User;
import com.liferay.portal.model.UserGroup;
import com.liferay.portal.model.UserGroupRole;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

public final class GroupServices {

	private GroupServices() {
	}

	/**
	 * The rows from start to end, or all of them when either is -1 (QueryUtil.ALL_POS).
	 */
	private static <T> List<T> range(List<T> models, int start, int end) {
		if (start < 0 || end < 0) {
			return models;
		}
		return models.subList(Math.min(start, models.size()), Math.min(end, models.size()));
	}

	public static class Users {

		public User getUser(long userId) throws NoSuchModelException {
			return PortalStandIn.get(User.class, userId);
		}

		public User getUserById(long userId) throws NoSuchModelException {
			return getUser(userId);
		}

		/**
		 * The company's users; the "userGroupRole" parameter {groupId, roleId} keeps those who
		 * hold that role in that group. Keywords and status are not matched.
		 */
		public List<User> search(long companyId, String keywords, int status,
				LinkedHashMap<String, Object> params, int start, int end, OrderByComparator obc) {
			Long[] groupRole = params == null ? null : (Long[]) params.get("userGroupRole");
			List<User> users = new ArrayList<User>();
			for (User user : PortalStandIn.all(User.class)) {
				if (user.getCompanyId() == companyId && (groupRole == null
						|| UserGroupRoles.holds(user.getUserId(), groupRole[0], groupRole[1]))) {
					users.add(user);
				}
			}
			// The comparator obc is not read, so users come in store order, whereas the portal
			// sorts the result by obc.
			return range(users, start, end);
		}
	}

	public static class Groups {

		public Group getGroup(long groupId) throws NoSuchModelException {
			return PortalStandIn.get(Group.class, groupId);
		}
	}

	public static class Organizations {

		public Organization getOrganization(long organizationId) throws NoSuchModelException {
			return PortalStandIn.get(Organization.class, organizationId);
		}
	}

	public static class UserGroups {

		public UserGroup getUserGroup(long userGroupId) throws NoSuchModelException {
			return PortalStandIn.get(UserGroup.class, userGroupId);
		}
	}

	public static class Roles {

		public Role getRole(long companyId, String name) throws NoSuchModelException {
			for (Role role : PortalStandIn.all(Role.class)) {
				if (role.getCompanyId() == companyId && role.getName().equals(name)) {
					return role;
				}
			}
			throw new NoSuchModelException("No Role exists with the name " + name);
		}

		/**
		 * Whether the named role of the company is one of the user's regular roles (roleIds).
		 */
		public boolean hasUserRole(long userId, long companyId, String name, boolean inherited)
				throws Exception {
			long[] roleIds = PortalStandIn.get(User.class, userId).getRoleIds();
			Role role;
			try {
				role = getRole(companyId, name);
			}
			catch (NoSuchModelException e) {
				return false;
			}
			// The inherited flag is not read, so roles that the user holds only through groups are
			// not counted, unlike the portal when inherited is true.
			return ArrayUtils.contains(roleIds, role.getRoleId());
		}
	}

	public static class UserGroupRoles {

		public List<UserGroupRole> getUserGroupRoles(long userId) {
			List<UserGroupRole> userGroupRoles = new ArrayList<UserGroupRole>();
			for (UserGroupRole userGroupRole : PortalStandIn.all(UserGroupRole.class)) {
				if (userGroupRole.getUserId() == userId) {
					userGroupRoles.add(userGroupRole);
				}
			}
			return userGroupRoles;
		}

		public boolean hasUserGroupRole(long userId, long groupId, String roleName) throws Exception {
			for (UserGroupRole userGroupRole : getUserGroupRoles(userId)) {
				if (userGroupRole.getGroupId() == groupId && userGroupRole.getRole().getName().equals(roleName)) {
					return true;
				}
			}
			return false;
		}

		static boolean holds(long userId, long groupId, long roleId) {
			for (UserGroupRole userGroupRole : new UserGroupRoles().getUserGroupRoles(userId)) {
				if (userGroupRole.getGroupId() == groupId && userGroupRole.getRoleId() == roleId) {
					return true;
				}
			}
			return false;
		}
	}

	public static class LayoutSets {

		public LayoutSet getLayoutSet(long groupId, boolean privateLayout) throws NoSuchModelException {
			for (LayoutSet layoutSet : PortalStandIn.all(LayoutSet.class)) {
				if (layoutSet.getGroupId() == groupId && layoutSet.isPrivateLayout() == privateLayout) {
					return layoutSet;
				}
			}
			throw new NoSuchModelException("No LayoutSet exists for the group " + groupId);
		}
	}

	public static class LayoutSetPrototypes {

		public List<LayoutSetPrototype> getLayoutSetPrototypes(int start, int end) {
			return range(PortalStandIn.all(LayoutSetPrototype.class), start, end);
		}
	}

	public static class Layouts {

		/**
		 * Writes the pages of one layout set to a new temporary file.
		 */
		public File exportLayoutsAsFile(long groupId, boolean privateLayout, long[] layoutIds,
				Map<String, String[]> parameterMap, Date startDate, Date endDate) throws IOException {
			ArrayList<HashMap<String, Object>> pages = new ArrayList<HashMap<String, Object>>();
			// layoutIds, parameterMap and both dates are not read, so every page of the set is
			// written. The file holds serialized property maps, not the portal's LAR archive.
			for (Layout layout : PortalStandIn.pages(groupId, privateLayout)) {
				pages.add(new HashMap<String, Object>(Models.properties(layout)));
			}
			File file = File.createTempFile("layouts", ".lar");
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(pages);
			}
			finally {
				out.close();
			}
			return file;
		}

		/**
		 * Reads the pages of an exported file; they replace the pages of the target layout set.
		 */
		@SuppressWarnings("unchecked")
		public void importLayouts(long userId, long groupId, boolean privateLayout,
				Map<String, String[]> parameterMap, File file) throws Exception {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			List<Map<String, Object>> pages;
			try {
				pages = (List<Map<String, Object>>) in.readObject();
			}
			finally {
				in.close();
			}
			// parameterMap is not read, and every existing page of the target set is deleted
			// before the import. In the portal, its parameters decide whether missing pages are
			// deleted.
			for (Layout layout : PortalStandIn.pages(groupId, privateLayout)) {
				PortalStandIn.delete(Layout.class, layout.getLayoutId());
			}
			for (Map<String, Object> page : pages) {
				page.put("layoutId", PortalStandIn.increment());
				page.put("groupId", groupId);
				page.put("privateLayout", privateLayout);
				page.put("userId", userId);
				PortalStandIn.save(Models.create(Layout.class, page));
			}
		}
	}
}
