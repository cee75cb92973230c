/*
 * Tests GroupsUtil, which classifies portal groups by what owns them (organization, site, user,
 * user group) and derives display data from that. The display data covers names, logos and
 * portraits, public page URLs, and the GroupDetails bundle of name, icon and URL. Each group is
 * linked to its owner through classNameId and classPK, and pages and role grants are stored per
 * test. The theme display's locale and scope group feed the localized "unknown" name and the
 * siteId parameter of page URLs. The last tests cover which groups a user administers and who
 * administers a group.
 */
package ru.briledex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.liferay.portal.model.Company;
import com.liferay.portal.model.Group;
import com.liferay.portal.model.Layout;
import com.liferay.portal.model.LayoutSet;
import com.liferay.portal.model.Organization;
import com.liferay.portal.model.Role;
import com.liferay.portal.model.User;
import com.liferay.portal.model.UserGroup;
import com.liferay.portal.model.UserGroupRole;
import com.liferay.portal.service.LayoutSetLocalServiceUtil;
import com.liferay.portal.theme.ThemeDisplay;
import com.liferay.portal.util.PortalUtil;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

import ru.briledex.stubs.PortalStandIn;
import ru.briledex.util.GroupsUtil.GroupDetails;
import ru.briledex.util.GroupsUtil.GroupType;

public class GroupsUtilTest {

	private ThemeDisplay themeDisplay;

	private long companyId;

	private Organization organization;

	private Group organizationGroup;

	private Group site;

	private User user;

	private Group userGroup;

	private Group editorsGroup;

	@Before
	public void installPortal() throws Exception {
		PortalStandIn.install();
		Company company = PortalStandIn.add(Company.class);
		companyId = company.getCompanyId();
		organization = PortalStandIn.add(Organization.class, "companyId", companyId, "name", "Briledex");
		organizationGroup = group(Organization.class, organization.getOrganizationId(), "name", "briledex-group",
			"friendlyURL", "/briledex", "site", true);
		// classPK 0 with the Group class name marks a plain site that no other entity owns. It is
		// also the scope group of the theme display.
		site = group(Group.class, 0, "name", "Portal site", "friendlyURL", "/portal", "site", true);
		user = PortalStandIn.add(User.class, "companyId", companyId, "firstName", "Ivan", "lastName", "Petrov",
			"screenName", "ivan");
		userGroup = group(User.class, user.getUserId());
		UserGroup editors = PortalStandIn.add(UserGroup.class, "companyId", companyId, "name", "Editors");
		editorsGroup = group(UserGroup.class, editors.getUserGroupId());
		themeDisplay = new ThemeDisplay();
		themeDisplay.setCompany(company);
		// The Russian locale is why a missing group's name comes out as "Неизвестно" until a test
		// switches to Locale.US.
		themeDisplay.setLocale(new Locale("ru", "RU"));
		themeDisplay.setScopeGroupId(site.getGroupId());
	}

	private Group group(Class<?> owner, long classPK, Object... properties) {
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(properties));
		// The owner's class name and classPK link the group to the organization, user or user
		// group it belongs to, which is what detectGroupType and getDisplayName resolve.
		values.addAll(Arrays.asList("companyId", companyId, "classNameId", PortalUtil.getClassNameId(owner.getName()), "classPK", classPK));
		return PortalStandIn.add(Group.class, values.toArray());
	}

	private void page(Group group, String name) {
		PortalStandIn.add(Layout.class, "groupId", group.getGroupId(), "privateLayout", false, "name", name);
	}

	private Role role(String name) {
		return PortalStandIn.add(Role.class, "companyId", companyId, "name", name);
	}

	private void holds(User holder, Group group, Role role) {
		PortalStandIn.add(UserGroupRole.class, "userId", holder.getUserId(), "groupId", group.getGroupId(), "roleId", role.getRoleId());
	}

	@Test
	public void detectsGroupTypeAndDisplayName() {
		assertEquals(GroupType.ORGANIZATION, GroupsUtil.detectGroupType(organizationGroup));
		assertEquals(GroupType.SITE, GroupsUtil.detectGroupType(site));
		assertEquals(GroupType.USER, GroupsUtil.detectGroupType(userGroup));
		assertEquals(GroupType.USERGROUP, GroupsUtil.detectGroupType(editorsGroup));
		assertEquals("Briledex", GroupsUtil.getDisplayName(organizationGroup));
		assertEquals("Portal site", GroupsUtil.getDisplayName(site));
		assertEquals("Ivan Petrov (ivan)", GroupsUtil.getDisplayName(userGroup));
		assertEquals("Editors", GroupsUtil.getDisplayName(editorsGroup, GroupType.USERGROUP));
		// A blank last name is left out of the display, which keeps only the first name and the
		// screen name in parentheses.
		user.setLastName(" ");
		assertEquals("Ivan (ivan)", GroupsUtil.constructUserDisplay(user));
	}

	@Test
	public void firstMatchingTypeWinsAndFailedLookupsGiveEmptyNames() {
		// Every method on this proxy returns true, so the group passes every type check.
		// ORGANIZATION being the result shows the organization check runs first.
		Group everything = (Group) Proxy.newProxyInstance(
			getClass().getClassLoader(), new Class<?>[] {Group.class}, (proxy, method, args) -> true);
		assertEquals(GroupType.ORGANIZATION, GroupsUtil.detectGroupType(everything));
		assertEquals(GroupType.UNKNOWN, GroupsUtil.detectGroupType(null));
		// A group owned by a company matches none of the four types and is UNKNOWN.
		assertEquals(GroupType.UNKNOWN, GroupsUtil.detectGroupType(group(Company.class, companyId)));
		assertEquals("", GroupsUtil.getDisplayName(null, GroupType.SITE));
		// A group whose owning organization does not exist gets an empty name instead of an
		// exception, as does a null group or the UNKNOWN type.
		assertEquals("", GroupsUtil.getDisplayName(group(Organization.class, 999)));
		assertEquals("", GroupsUtil.getDisplayName(site, GroupType.UNKNOWN));
	}

	@Test
	public void logoAndPortraitUrlsOrNullWhenThereIsNone() throws Exception {
		Organization branded = PortalStandIn.add(Organization.class, "companyId", companyId, "logoId", 5L);
		LayoutSet publicSet = LayoutSetLocalServiceUtil.getLayoutSet(site.getGroupId(), false);
		publicSet.setLogo(true);
		publicSet.setLogoId(7);
		PortalStandIn.save(publicSet);
		user.setPortraitId(9);
		PortalStandIn.save(user);

		// The URL is built from the organization's logoId (5) plus a token after "t=". The second
		// call must return the same string, so the token does not change between calls.
		String logo = GroupsUtil.getOrganizationLogoUrl(themeDisplay, branded.getOrganizationId());
		assertTrue(logo.startsWith("image/organization_logo?img_id=5&t="));
		assertEquals(logo, GroupsUtil.getOrganizationLogoUrl(themeDisplay, branded.getOrganizationId()));
		// The site's public layout set has a logo with id 7, so the community logo URL uses
		// layout_set_logo with img_id=7.
		assertTrue(GroupsUtil.getCommunityLogoUrl(themeDisplay, site.getGroupId()).startsWith("image/layout_set_logo?img_id=7&t="));
		assertEquals(user.getPortraitURL(themeDisplay), GroupsUtil.getUserPortraitUrl(themeDisplay, user.getUserId()));

		User faceless = PortalStandIn.add(User.class, "companyId", companyId);
		// With no logo, no layout-set logo, no portrait, or no such id, each getter returns null
		// instead of a URL.
		assertNull(GroupsUtil.getOrganizationLogoUrl(themeDisplay, organization.getOrganizationId()));
		assertNull(GroupsUtil.getOrganizationLogoUrl(themeDisplay, 999));
		assertNull(GroupsUtil.getCommunityLogoUrl(themeDisplay, organizationGroup.getGroupId()));
		assertNull(GroupsUtil.getUserPortraitUrl(themeDisplay, faceless.getUserId()));
		assertNull(GroupsUtil.getUserPortraitUrl(themeDisplay, 999));
	}

	@Test
	public void shortensAnUnescapedBody() {
		// The body is cut so the result fits within the limit: "Hello world. Bye now" with 16
		// gives "Hello world" and "Hello big world" with 12 gives "Hello big". "Tom &amp; Jerry"
		// is unescaped before measuring, so "Tom & Jerry" at 11 characters fits 12 in full, while
		// the 15-character raw text would not.
		assertEquals("Hello world", GroupsUtil.shortenBody("Hello world. Bye now", 16));
		assertEquals("Hello big", GroupsUtil.shortenBody("Hello big world", 12));
		assertEquals("Tom & Jerry", GroupsUtil.shortenBody("Tom &amp; Jerry", 12));
	}

	@Test
	public void publicPagesUrlWithTheScopeGroupsSiteId() {
		page(organizationGroup, "Home");
		page(organizationGroup, "News");

		// While the scope group is the site, the organization's public URL carries siteId set to
		// the site's group id. After the scope moves to a user's group, the parameter disappears.
		assertEquals("/web/briledex?siteId=" + site.getGroupId(),
			GroupsUtil.getPublicLayoutUrl(themeDisplay, organizationGroup.getGroupId()));
		themeDisplay.setScopeGroupId(userGroup.getGroupId());
		assertEquals("/web/briledex", GroupsUtil.getPublicLayoutUrl(themeDisplay, organizationGroup.getGroupId()));
		// A group with no public pages, or a missing group id, gives null.
		assertNull(GroupsUtil.getPublicLayoutUrl(themeDisplay, site.getGroupId()));
		assertNull(GroupsUtil.getPublicLayoutUrl(themeDisplay, 999));
	}

	@Test
	public void groupDetailsForDisplay() {
		page(organizationGroup, "Home");

		GroupDetails details = GroupsUtil.populateGroupDetails(themeDisplay, organizationGroup.getGroupId());
		assertEquals("Briledex", details.name);
		assertEquals("organization_icon", details.icon);
		assertEquals("/web/briledex?siteId=" + site.getGroupId(), details.layoutUrl);
		assertEquals("site_icon", GroupsUtil.populateGroupDetails(themeDisplay, site.getGroupId()).icon);
		assertEquals("user_icon", GroupsUtil.populateGroupDetails(themeDisplay, userGroup.getGroupId()).icon);
	}

	@Test
	public void missingOrNamelessGroupIsTheLocalizedUnknown() {
		GroupDetails missing = GroupsUtil.populateGroupDetails(themeDisplay, 999);
		// A missing group falls back to the localized "unknown" name, the "help" icon and no
		// layout URL. An organization group whose organization is absent gets the same fallback,
		// here in English.
		assertEquals("Неизвестно", missing.name);
		assertEquals("help", missing.icon);
		assertNull(missing.layoutUrl);
		themeDisplay.setLocale(Locale.US);
		GroupDetails orphan = GroupsUtil.populateGroupDetails(themeDisplay, group(Organization.class, 999).getGroupId());
		assertEquals("Unknown", orphan.name);
		assertEquals("help", orphan.icon);
	}

	@Test
	public void groupsAUserAdministersInFirstSeenOrderWithOwnGroupLast() {
		Group second = group(Organization.class, organization.getOrganizationId(), "name", "second");
		holds(user, second, role("Organization Administrator"));
		holds(user, organizationGroup, role("Organization Owner"));
		holds(user, second, role("Organization Owner"));
		holds(user, site, role("Site Member"));
		holds(user, site, role("Site Administrator"));

		// Groups come in the order their first admin or owner grant was seen, so "second" comes
		// first and its later owner grant does not repeat it. The "Site Member" role does not
		// count, and the user's own group is appended last.
		assertEquals(Arrays.asList(second, organizationGroup, site, userGroup),
			new ArrayList<Group>(GroupsUtil.retrieveUserAdminGroups(user)));
		assertEquals(Arrays.asList(second.getGroupId(), organizationGroup.getGroupId(), site.getGroupId(), userGroup.getGroupId()),
			new ArrayList<Long>(GroupsUtil.retrieveUserAdminGroupIds(user)));
	}

	@Test
	public void groupAdminsAndTheAdminCheck() throws Exception {
		Role organizationAdministrator = role("Organization Administrator");
		Role administrator = role("Administrator");
		User admin = PortalStandIn.add(User.class, "companyId", companyId, "screenName", "admin");
		User portalAdmin = PortalStandIn.add(User.class, "companyId", companyId, "roleIds", new long[] {administrator.getRoleId()});
		User owner = PortalStandIn.add(User.class, "companyId", companyId, "screenName", "owner");
		Group withoutSite = group(Organization.class, organization.getOrganizationId(), "name", "no site");
		holds(admin, organizationGroup, organizationAdministrator);
		holds(admin, withoutSite, organizationAdministrator);
		holds(owner, organizationGroup, role("Organization Owner"));
		holds(user, site, role("Site Administrator"));

		// Holding Organization Administrator makes admin the only listed admin, whether or not the
		// group is a site. Owners and portal administrators are not listed.
		assertEquals(Arrays.asList(admin), new ArrayList<User>(GroupsUtil.getGroupAdmins(companyId, organizationGroup.getGroupId())));
		assertEquals(Arrays.asList(admin), new ArrayList<User>(GroupsUtil.getGroupAdmins(companyId, withoutSite.getGroupId())));
		// For a user's own group the admin is that user. For the site, the admin is the holder of
		// Site Administrator.
		assertEquals(Arrays.asList(user), new ArrayList<User>(GroupsUtil.getGroupAdmins(companyId, userGroup.getGroupId())));
		assertEquals(Arrays.asList(user), new ArrayList<User>(GroupsUtil.getGroupAdmins(companyId, site.getGroupId())));
		assertTrue(GroupsUtil.isGroupAdmin(admin, organizationGroup));
		// isGroupAdmin is wider than getGroupAdmins: an Organization Owner and a holder of the
		// portal Administrator role both pass. A Site Administrator grant on another group does
		// not count.
		assertTrue(GroupsUtil.isGroupAdmin(owner, organizationGroup));
		assertTrue(GroupsUtil.isGroupAdmin(portalAdmin, organizationGroup));
		assertFalse(GroupsUtil.isGroupAdmin(user, organizationGroup));
	}
}
