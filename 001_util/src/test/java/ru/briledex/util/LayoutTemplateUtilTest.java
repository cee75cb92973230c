/*
 * Tests LayoutTemplateUtil against the in-memory portal that PortalStandIn.install sets up before
 * each test. It covers three behaviours: finding a site template (LayoutSetPrototype) by company
 * and exact English name, linking a group's public layout set to that template, and copying pages
 * from one layout set to another through an export file. Each test starts with the "Intranet"
 * template of company 1 and one target group of company 1.
 */
package ru.briledex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.liferay.portal.model.Group;
import com.liferay.portal.model.Layout;
import com.liferay.portal.model.LayoutSet;
import com.liferay.portal.model.LayoutSetPrototype;
import com.liferay.portal.model.User;
import com.liferay.portal.service.LayoutSetLocalServiceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

import ru.briledex.stubs.PortalStandIn;

public class LayoutTemplateUtilTest {

	/**
	 * The "Intranet" template, whose uuid "Intranet-uuid" the linking test expects on the group's
	 * public set.
	 */
	private LayoutSetPrototype intranet;

	private Group group;

	@Before
	public void installPortal() {
		PortalStandIn.install();
		intranet = prototype(1, "Intranet");
		group = PortalStandIn.add(Group.class, "companyId", 1L);
	}

	/**
	 * Registers a template whose name map has only a Locale.US entry and whose uuid is the name
	 * plus "-uuid", so "Intranet" gives "Intranet-uuid".
	 */
	private static LayoutSetPrototype prototype(long companyId, String englishName) {
		return PortalStandIn.add(LayoutSetPrototype.class, "companyId", companyId, "uuid", englishName + "-uuid",
			"nameMap", Collections.singletonMap(Locale.US, englishName));
	}

	private LayoutSet publicSet() throws Exception {
		return LayoutSetLocalServiceUtil.getLayoutSet(group.getGroupId(), false);
	}

	/**
	 * Names of the group's public pages (privateLayout false), in the order PortalStandIn.pages
	 * returns them.
	 */
	private static List<String> pageNames(long groupId) {
		List<String> names = new ArrayList<String>();
		for (Layout page : PortalStandIn.pages(groupId, false)) {
			names.add(page.getName());
		}
		return names;
	}

	@Test
	public void findsASiteTemplateByCompanyAndEnglishName() throws Exception {
		// Decoys: "Community" in company 2, and a company-1 template named "Community" only under
		// ru_RU. Neither matches company 1 in English, so the lookup gives 0. The lookup of
		// "intranet" also gives 0, which shows the match is case-sensitive.
		prototype(2, "Community");
		PortalStandIn.add(LayoutSetPrototype.class, "companyId", 1L,
			"nameMap", Collections.singletonMap(new Locale("ru", "RU"), "Community"));

		assertEquals(intranet.getLayoutSetPrototypeId(), LayoutTemplateUtil.getLayoutSetPrototypeByName(1, "Intranet"));
		assertEquals(0, LayoutTemplateUtil.getLayoutSetPrototypeByName(1, "Community"));
		assertEquals(0, LayoutTemplateUtil.getLayoutSetPrototypeByName(1, "intranet"));
	}

	@Test
	public void appliesASiteTemplateToTheGroupsPublicPages() throws Exception {
		// Only the public set is expected to take the template's uuid with the link enabled; the
		// private set (true) keeps a blank uuid.
		LayoutTemplateUtil.copyTemplate(1, group, "Intranet");

		assertEquals("Intranet-uuid", publicSet().getLayoutSetPrototypeUuid());
		assertTrue(publicSet().isLayoutSetPrototypeLinkEnabled());
		assertEquals("", LayoutSetLocalServiceUtil.getLayoutSet(group.getGroupId(), true).getLayoutSetPrototypeUuid());
	}

	@Test
	public void blankOrUnknownTemplateLeavesTheGroupUntouched() throws Exception {
		// A blank name and a name with no template in company 1 must both leave the public set
		// unlinked, with a blank uuid.
		LayoutTemplateUtil.copyTemplate(1, group, " ");
		LayoutTemplateUtil.copyTemplate(1, group, "Forum");

		assertEquals("", publicSet().getLayoutSetPrototypeUuid());
		assertFalse(publicSet().isLayoutSetPrototypeLinkEnabled());
	}

	@Test
	public void copiesPagesAndRemovesTheExportFile() throws Exception {
		Group source = PortalStandIn.add(Group.class, "companyId", 1L);
		User user = PortalStandIn.add(User.class, "companyId", 1L);
		for (String name : new String[] {"Home", "News"}) {
			PortalStandIn.add(Layout.class, "groupId", source.getGroupId(), "privateLayout", false, "name", name);
		}
		// A page already in the target set, which the copy must replace rather than keep.
		PortalStandIn.add(Layout.class, "groupId", group.getGroupId(), "privateLayout", false, "name", "Old");
		// Snapshot of the temp directory. Afterwards any new name starting with "layouts" fails
		// the test, so the export file must be deleted once the copy is done.
		File tmp = new File(System.getProperty("java.io.tmpdir"));
		List<String> filesBefore = Arrays.asList(tmp.list());

		LayoutTemplateUtil.copyLayoutSet(user, LayoutSetLocalServiceUtil.getLayoutSet(source.getGroupId(), false), publicSet());

		// The target now holds exactly the source's pages in source order, the source is left as
		// it was, and getPageCount counts the target's stored pages.
		assertEquals(Arrays.asList("Home", "News"), pageNames(group.getGroupId()));
		assertEquals(2, publicSet().getPageCount());
		assertEquals(Arrays.asList("Home", "News"), pageNames(source.getGroupId()));
		for (String name : tmp.list()) {
			assertTrue(name, filesBefore.contains(name) || !name.startsWith("layouts"));
		}
	}
}
