/*
 * Resolves Liferay groups (organizations, sites, personal user groups and user groups) into
 * display data: names, logo and portrait URLs, public page URLs, and lists of administrators or
 * administered groups. detectGroupType classifies a group, and getDisplayName and
 * populateGroupDetails switch on that type to decide which service supplies the name. Most lookups
 * catch every exception, log it and return null, false or an empty string, so callers must handle
 * missing values rather than exceptions. getGroupAdmins instead declares and propagates portal
 * exceptions. One role-scanning routine serves both Group results and id results through a small
 * transformer interface.
 */
package ru.briledex.util;

import com.liferay.portal.kernel.dao.orm.QueryUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.util.HtmlUtil;
import com.liferay.portal.kernel.util.OrderByComparator;
import com.liferay.portal.kernel.workflow.WorkflowConstants;
import com.liferay.portal.model.Group;
import com.liferay.portal.model.LayoutSet;
import com.liferay.portal.model.Organization;
import com.liferay.portal.model.Role;
import com.liferay.portal.model.User;
import com.liferay.portal.model.UserGroup;
import com.liferay.portal.model.UserGroupRole;
import com.liferay.portal.service.GroupLocalServiceUtil;
import com.liferay.portal.service.LayoutSetLocalServiceUtil;
import com.liferay.portal.service.OrganizationLocalServiceUtil;
import com.liferay.portal.service.RoleLocalServiceUtil;
import com.liferay.portal.service.UserGroupLocalServiceUtil;
import com.liferay.portal.service.UserGroupRoleLocalServiceUtil;
import com.liferay.portal.service.UserLocalServiceUtil;
import com.liferay.portal.theme.ThemeDisplay;
import com.liferay.portal.util.PortalUtil;
import com.liferay.portal.webserver.WebServerServletTokenUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class GroupsUtil {

	private static final Log log = LogFactoryUtil.getLog(GroupsUtil.class);

	public static enum GroupType {

		ORGANIZATION, SITE, USER, USERGROUP, UNKNOWN
	}

	/**
	 * Checks run in this fixed order and the first match wins, so a group passing several tests
	 * gets the earliest type. Null and anything unmatched give UNKNOWN.
	 */
	public static GroupType detectGroupType(final Group group) {
		if (group == null) {
			return GroupType.UNKNOWN;
		}
		if (group.isOrganization()) {
			return GroupType.ORGANIZATION;
		}
		if (group.isRegularSite()) {
			return GroupType.SITE;
		}
		if (group.isUser()) {
			return GroupType.USER;
		}
		if (group.isUserGroup()) {
			return GroupType.USERGROUP;
		}
		return GroupType.UNKNOWN;
	}

	public static String getDisplayName(final Group group) {
		final GroupType groupType = detectGroupType(group);
		return getDisplayName(group, groupType);
	}

	/**
	 * Each type reads its name from a different source: the organization record, the group itself,
	 * the user's formatted name, or the user group record. The last two are keyed by the group's
	 * classPK. UNKNOWN falls through the switch, and any lookup failure is logged; both return an
	 * empty string, which populateGroupDetails treats as not found.
	 */
	public static String getDisplayName(final Group group, final GroupType groupType) {
		try {
			switch (groupType) {
				case ORGANIZATION: {
					final Organization org = OrganizationLocalServiceUtil.getOrganization(group.getOrganizationId());
					return org.getName();
				}
				case SITE: {
					return group.getName();
				}
				case USER: {
					final User user = UserLocalServiceUtil.getUserById(group.getClassPK());
					return constructUserDisplay(user);
				}
				case USERGROUP: {
					final UserGroup userGroup = UserGroupLocalServiceUtil.getUserGroup(group.getClassPK());
					return userGroup.getName();
				}
			}
		} catch (final Exception e) {
			log.error("Error retrieving short message sender/recipient name", e);
		}
		return "";
	}

	/**
	 * Builds a relative image-servlet path for the organization logo, tagged with the web server
	 * token for that image id. It returns null when the logo id is 0 or the lookup fails.
	 */
	public static String getOrganizationLogoUrl(final ThemeDisplay td, final long orgId) {

		try {
			final Organization org = OrganizationLocalServiceUtil.getOrganization(orgId);
			final long logoId = org.getLogoId();
			if (logoId == 0) {
				return null;
			}
			return "image/organization_logo?img_id=" + logoId + "&t="
					+ WebServerServletTokenUtil.getToken(logoId);
		} catch (final Exception e) {
			log.error("Error retrieving short message organization logo url", e);
		}
		return null;
	}

	/**
	 * Only the group's public layout set is consulted. With no logo, or on failure, the result is
	 * null; otherwise logo id 42 gives image/layout_set_logo?img_id=42&t= followed by the token
	 * for 42.
	 */
	public static String getCommunityLogoUrl(final ThemeDisplay td, final long communityId) {

		try {
			long logoId = 0;
			final LayoutSet publicLayoutSet = LayoutSetLocalServiceUtil.getLayoutSet(communityId, false);
			if (!publicLayoutSet.isLogo()) {
				return null;
			}
			logoId = publicLayoutSet.getLogoId();
			return "image/layout_set_logo?img_id=" + logoId + "&t="
					+ WebServerServletTokenUtil.getToken(logoId);
		} catch (final Exception e) {
			log.error("Error retrieving short message community logo url", e);
		}
		return null;
	}

	/**
	 * A user with portrait id 0 yields null rather than a default image URL. Otherwise the URL
	 * comes from the user with the given theme display.
	 */
	public static String getUserPortraitUrl(final ThemeDisplay td, final long userId) {

		try {
			final User user = UserLocalServiceUtil.getUserById(userId);
			final long portraitId = user.getPortraitId();
			if (portraitId == 0) {
				return null;
			}
			return user.getPortraitURL(td);
		} catch (final Exception e) {
			log.error("Error retrieving short message user portrait url", e);
		}
		return null;
	}

	/**
	 * HTML entities are unescaped first, so the limit counts decoded characters. Limit must be at
	 * least 1, because limit - 1 is later used as a substring end.
	 */
	public static String shortenBody(final String body, final int limit) {
		String cutBody = HtmlUtil.unescape(body);
		// Only text strictly shorter than limit is returned whole, so text of exactly limit
		// characters is still cut.
		if (cutBody.length() < limit) {
			return cutBody;
		}

		// Example: "Hello world. More text" with limit 15 is cut to its first 14 characters,
		// "Hello world. M". The last period is at index 11, so the result is "Hello world",
		// without the period.
		cutBody = cutBody.substring(0, limit - 1);
		int dotIdx = cutBody.lastIndexOf(".");
		if (dotIdx == -1) {
			dotIdx = cutBody.lastIndexOf(" ");
		}
		// With neither a period nor a space in the cut text, the hard cut at limit - 1 characters
		// stands.
		if (dotIdx != -1) {
			cutBody = cutBody.substring(0, dotIdx);
		}
		return cutBody;
	}

	/**
	 * Retrieve layout set url of public layout set, if it exists, otherwise
	 * null.
	 *
	 * @param themeDisplay
	 * @param groupId
	 * @return null in case of some failure or public layout set does not exist.
	 */
	public static String getPublicLayoutUrl(
			final ThemeDisplay themeDisplay, long groupId) {
		try {
			final LayoutSet publicLayoutSet = LayoutSetLocalServiceUtil
					.getLayoutSet(groupId, false);
			// A missing layout set and one with no pages both return null. The group is fetched
			// only to name it in the info-level log message.
			if (publicLayoutSet == null) {
				if (log.isInfoEnabled()) {
					log.info("No public layoutset found for group [groupId='"
							+ groupId + "', name='"
							+ getDisplayName(getGroupSafe(groupId)) + "']");
				}
				return null;
			}
			if (publicLayoutSet.getPageCount() == 0) {
				if (log.isInfoEnabled()) {
					log.info("Public layoutset does not contain any layouts [groupId='"
							+ groupId
							+ "', name='"
							+ getDisplayName(getGroupSafe(groupId))
							+ "']");
				}
				return null;
			}
			// The siteId suffix comes from the theme display's scope group, not from groupId.
			// Scope group 10180 gives the friendly URL followed by ?siteId=10180.
			final boolean isSite = themeDisplay.getScopeGroup().getSite();
			final String siteId = isSite ? "?siteId="
					+ themeDisplay.getScopeGroupId() : "";
			final String friendlyURL = PortalUtil
					.getLayoutSetFriendlyURL(publicLayoutSet, themeDisplay);
			return friendlyURL == null ? null : friendlyURL + siteId;
		} catch (Exception ex) {
			log.error("Error retrieving group public layout [groupId='"
					+ groupId + "']", ex);
			return null;
		}
	}

	/**
	 * Lets the admin-group scan yield either Group objects or their ids without duplicating the
	 * loop.
	 */
	private interface GroupTransformer<SRC, DST> {

		public DST transform(SRC source);
	}

	/**
	 * Scans all of the user's group roles and keeps groups whose role name is Site Owner, Site
	 * Administrator, Organization Owner or Organization Administrator, matched as fixed English
	 * strings. It then adds the user's personal group. The LinkedHashSet keeps first-seen order
	 * and drops repeats, so a user who is both owner and administrator of one site gets that site
	 * once.
	 */
	private static <T> Collection<T> retrieveUserAdminGroups(
			final User user, GroupTransformer<Group, T> transformer) {

		final LinkedHashSet<T> adminGroups = new LinkedHashSet<T>();
		final Long userId = user.getUserId();

		try {
			for (UserGroupRole ugr : UserGroupRoleLocalServiceUtil
					.getUserGroupRoles(userId)) {
				Role role = ugr.getRole();
				log.info("User group: [" + ugr.getGroupId() + ":"
						+ ugr.getUser() + "]");

				if ("Site Owner".equals(role.getName())
						|| "Site Administrator".equals(role.getName())) {
					final Group groupToAdd = GroupLocalServiceUtil
							.getGroup(ugr.getGroupId());
					final T transformedGroupToAdd = transformer
							.transform(groupToAdd);
					if (!adminGroups.contains(transformedGroupToAdd)) {
						adminGroups.add(transformedGroupToAdd);
					}
					log.debug("added community group: ["
							+ groupToAdd.getGroupId() + ":"
							+ groupToAdd.getName() + "]");
				}

				if ("Organization Owner".equals(role.getName())
						|| "Organization Administrator".equals(role.getName())) {
					final Group groupToAdd = GroupLocalServiceUtil.getGroup(ugr
							.getGroupId());
					final T transformedGroupToAdd = transformer
							.transform(groupToAdd);
					if (!adminGroups.contains(transformedGroupToAdd)) {
						adminGroups.add(transformedGroupToAdd);
					}
					log.debug("added organization group: ["
							+ groupToAdd.getGroupId() + ":"
							+ groupToAdd.getName() + "]");
				}
			}

			final Group groupToAdd = user.getGroup();
			// This is added after the scan, so the personal group comes last unless a role already
			// placed it earlier.
			adminGroups.add(transformer.transform(groupToAdd));

			log.debug("added user private group: [" + groupToAdd.getGroupId()
					+ "]");

		} catch (final Exception e) {
			// A failure stops the scan and is logged without the exception. Whatever was collected
			// so far is still returned, so the result may be partial.
			log.error("Error retrieving user admin groups [userId='"
					+ user.getUserId() + "']");
		}
		return adminGroups;
	}

	public static Collection<Group> retrieveUserAdminGroups(final User user) {
		return retrieveUserAdminGroups(user, defaultGroupTransformer);
	}

	/**
	 * The ids are boxed Longs, so the set removes duplicates by value.
	 */
	public static Collection<Long> retrieveUserAdminGroupIds(final User user) {
		return retrieveUserAdminGroups(user, groupIdTransformer);
	}

	/**
	 * Turns any lookup failure into null, logged only at info level. populateGroupDetails and the
	 * getPublicLayoutUrl log messages rely on this not throwing.
	 */
	public static Group getGroupSafe(final long groupId) {
		try {
			return GroupLocalServiceUtil.getGroup(groupId);
		} catch (Exception ex) {
			log.info("Failed to retrive group by id [groupId='" + groupId + "']");
			return null;
		}
	}

	/**
	 * For an organization or site group, this searches the company's approved users who hold the
	 * matching administrator role in that group. For a personal user group, it returns the single
	 * owning user.
	 */
	public static Collection<User> getGroupAdmins(final long companyId, long groupId) throws PortalException, SystemException {
		Group group = GroupLocalServiceUtil.getGroup(groupId);

		List<User> users = null;
		if (group.isOrganization() || group.isSite()) {
			// The role name depends on whether the group is an organization's or a site.
			Role role = RoleLocalServiceUtil.getRole(companyId, group.isOrganization() ? "Organization Administrator" : "Site Administrator");

			LinkedHashMap<String, Object> userParams = new LinkedHashMap<String, Object>();
			// The pair restricts the search to users holding this role id within this group id.
			userParams.put("userGroupRole", new Long[] { groupId, role.getRoleId() });

			// ALL_POS for start and end requests all rows without paging.
			users = UserLocalServiceUtil.search( companyId, "", WorkflowConstants.STATUS_APPROVED, userParams, QueryUtil.ALL_POS, QueryUtil.ALL_POS, (OrderByComparator) null);
		} else if (group.isUser()) {
			User user = UserLocalServiceUtil.getUserById(group.getClassPK());
			users = new ArrayList<User>(1);
			users.add(user);
		}

		// null for any group that is neither an organization, a site nor a user group.
		return users;
	}

	/**
	 * True when the user is Organization Administrator or Organization Owner in this group, or
	 * holds the company Administrator role. Any exception gives false, so a failed lookup reads as
	 * not admin.
	 */
	public static boolean isGroupAdmin(User user, Group group) {

		try {

			if (UserGroupRoleLocalServiceUtil.hasUserGroupRole( user.getUserId(), group.getGroupId(), "Organization Administrator") ||
				UserGroupRoleLocalServiceUtil.hasUserGroupRole( user.getUserId(), group.getGroupId(), "Organization Owner") ||
				RoleLocalServiceUtil.hasUserRole(user.getUserId(), user.getCompanyId(), "Administrator", true)) {
				
				return true;
			}

			return false;

		} catch(Exception ex) {
			return false;
		}
	}

	/**
	 * Builds "First Last (screenName)" and skips blank name parts. First name "Ann", a blank last
	 * name and screen name "ann1" give "Ann (ann1)"; with both names blank the result is just
	 * "(ann1)".
	 */
	public static String constructUserDisplay(final User user) {

		final StringBuilder sb = new StringBuilder();

		if (StringUtils.isNotBlank(user.getFirstName())) {
			sb.append(user.getFirstName()).append(" ");
		}
		if (StringUtils.isNotBlank(user.getLastName())) {
			sb.append(user.getLastName()).append(" ");
		}

		sb.append("(").append(user.getScreenName()).append(")");

		return sb.toString();
	}

	/**
	 * These two instances let retrieveUserAdminGroupIds and retrieveUserAdminGroups share the
	 * scan.
	 */
	private static final GroupTransformer<Group, Long> groupIdTransformer = new GroupTransformer<Group, Long>() {

		public Long transform(final Group group) {
			return group.getGroupId();
		}
	};

	private static final GroupTransformer<Group, Group> defaultGroupTransformer = new GroupTransformer<Group, Group>() {

		public Group transform(final Group group) {
			return group;
		}
	};

	/**
	 * A plain holder filled by populateGroupDetails. Icon is a key name, and layoutUrl may stay
	 * null when the group has no usable public pages.
	 */
	public static class GroupDetails {

		public String name;

		public String icon;

		public String layoutUrl;
	}

	/**
	 * Looks up the group without throwing and names it by type. It picks organization_icon,
	 * site_icon, or user_icon for every other type, including user groups and UNKNOWN.
	 */
	public static GroupDetails populateGroupDetails(
			final ThemeDisplay td, final long groupId) {
		final GroupDetails groupDetails = new GroupDetails();

		final Group group = getGroupSafe(groupId);

		if (group != null) {
			final GroupType groupType = detectGroupType(group);
			groupDetails.name = getDisplayName(group, groupType);
			switch (groupType) {
				case ORGANIZATION:
					groupDetails.icon = "organization_icon";
					break;
				case SITE:
					groupDetails.icon = "site_icon";
					break;
				default:
					groupDetails.icon = "user_icon";
			}
			groupDetails.layoutUrl = getPublicLayoutUrl(td, group.getGroupId());
		}
		// An empty name, from a missing group or a failed name lookup, becomes the localized
		// "unknown" with icon "help". Any layoutUrl already computed is kept.
		if (StringUtils.isEmpty(groupDetails.name)) {
			log.warn("Group details cannot be retrieved. Possibly it no longer exists. Set to unknown. [groupId='"
					+ groupId + "']");
			groupDetails.name = LanguageUtil.get(td.getLocale(), "unknown");
			groupDetails.icon = "help";
		}
		return groupDetails;
	}
}
