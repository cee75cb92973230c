/*
 * Builds a small company in PortalStandIn's store, then drives ContactsUtil, GroupsUtil, EmailUtil
 * and TableData against it and prints each result. The user Ivan gets a personal group, and the
 * organization Briledex gets a site group with three public pages. The contact updates must run
 * before the three getters that read the saved e-mail, phone and address back. Sent mail is read
 * from PortalStandIn.outbox, and the phone table is filled from what getPhones returns after the
 * update.
 */
package ru.briledex.example;

import com.liferay.portal.kernel.mail.MailMessage;
import com.liferay.portal.model.Address;
import com.liferay.portal.model.Company;
import com.liferay.portal.model.EmailAddress;
import com.liferay.portal.model.Group;
import com.liferay.portal.model.Layout;
import com.liferay.portal.model.Organization;
import com.liferay.portal.model.Phone;
import com.liferay.portal.model.User;
import com.liferay.portal.service.AddressLocalServiceUtil;
import com.liferay.portal.service.EmailAddressLocalServiceUtil;
import com.liferay.portal.service.PhoneLocalServiceUtil;
import com.liferay.portal.theme.ThemeDisplay;
import com.liferay.portal.util.PortalUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ru.briledex.stubs.PortalStandIn;
import ru.briledex.util.ContactsUtil;
import ru.briledex.util.EmailUtil;
import ru.briledex.util.GroupsUtil;
import ru.briledex.util.GroupsUtil.GroupDetails;
import ru.briledex.util.office.api.tabledata.TableData;

/**
 * Runs the library as a portlet would, with the portal stand-in of stubs/ as its host.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		PortalStandIn.install();
		// Its id becomes the companyId of every model added below.
		Company company = PortalStandIn.add(Company.class);
		long companyId = company.getCompanyId();
		User user = PortalStandIn.add(User.class, "companyId", companyId, "firstName", "Ivan", "lastName", "Petrov",
			"screenName", "ivan", "emailAddress", "ivan@example.com");
		long userId = user.getUserId();
		// The user's personal group. Models resolves User.getGroup and Group.isUser by this User
		// classNameId and a classPK equal to the user's id.
		PortalStandIn.add(Group.class, "companyId", companyId, "classPK", userId,
			"classNameId", PortalUtil.getClassNameId(User.class.getName()));
		Organization organization = PortalStandIn.add(Organization.class, "companyId", companyId, "name", "Briledex");
		// With an Organization classNameId and the organization's id as classPK, Models makes
		// getOrganizationId of this group return that id.
		Group organizationGroup = PortalStandIn.add(Group.class, "companyId", companyId, "site", true,
			"classNameId", PortalUtil.getClassNameId(Organization.class.getName()),
			"classPK", organization.getOrganizationId(), "friendlyURL", "/briledex");
		for (String page : new String[] {"Home", "News", "Contacts"}) {
			PortalStandIn.add(Layout.class, "groupId", organizationGroup.getGroupId(), "privateLayout", false, "name", page);
		}

		String className = User.class.getName();
		// Created through the service with id 0 and not saved here. The update call below receives
		// them as the list of addresses for the owner (User class name, classPK = userId).
		EmailAddress email = EmailAddressLocalServiceUtil.createEmailAddress(0);
		email.setAddress("ivan@example.com");
		email.setPrimary(true);
		ContactsUtil.updateEmailAddresses(companyId, userId, className, userId, Collections.singletonList(email));
		Phone mobile = PhoneLocalServiceUtil.createPhone(0);
		mobile.setNumber("9161234567");
		Phone work = PhoneLocalServiceUtil.createPhone(0);
		work.setNumber("84951234567");
		work.setExtension("101");
		// Work is flagged primary and mobile is not; both go to updatePhoneNumbers in one list.
		work.setPrimary(true);
		ContactsUtil.updatePhoneNumbers(companyId, userId, className, userId, Arrays.asList(mobile, work));
		Address address = AddressLocalServiceUtil.createAddress(0);
		address.setZip("101000");
		address.setCity("Moscow");
		address.setStreet1("Tverskaya 1");
		ContactsUtil.updateAddress(companyId, userId, className, userId, Collections.singletonList(address));

		System.out.println("E-mail:  " + ContactsUtil.getEmailAddress(companyId, className, userId));
		System.out.println("Phone:   " + ContactsUtil.getPhone(companyId, className, userId));
		System.out.println("Address: " + ContactsUtil.getAddress(companyId, className, userId));
		// Formats the raw 11-digit work number, without its extension.
		System.out.println("Formatted phone: " + ContactsUtil.formatPhoneNumber(work.getNumber()));

		// A bare ThemeDisplay with only company, locale and scope group set, which is all
		// GroupsUtil is given to work with here.
		ThemeDisplay themeDisplay = new ThemeDisplay();
		themeDisplay.setCompany(company);
		themeDisplay.setLocale(Locale.US);
		themeDisplay.setScopeGroupId(organizationGroup.getGroupId());
		GroupDetails details = GroupsUtil.populateGroupDetails(themeDisplay, organizationGroup.getGroupId());
		System.out.println("Group:   " + details.name + ", icon " + details.icon + ", pages at " + details.layoutUrl);

		EmailUtil.sendEmail(Collections.singletonList(user), "Welcome", "<p>Your contacts are saved.</p>");
		for (MailMessage message : PortalStandIn.outbox()) {
			System.out.println("Outbox:  to " + Arrays.toString(message.getTo()) + " from " + message.getFrom()
				+ ", \"" + message.getSubject() + "\", HTML " + message.isHTMLFormat());
		}

		// Each phone becomes one row through addRow, since only addRow raises getRowsCount. So the
		// printed count equals the number of phones getPhones returns.
		TableData phones = new TableData();
		phones.setColumnNames(new String[] {"number", "extension"});
		// Read back from the store after updatePhoneNumbers, so the rows show what ContactsUtil
		// saved rather than the local mobile and work objects.
		for (Phone phone : PhoneLocalServiceUtil.getPhones(companyId, className, userId)) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("number", phone.getNumber());
			row.put("extension", phone.getExtension());
			phones.addRow(row);
		}
		System.out.println("Phone table rows: " + phones.getRowsCount());
	}
}
