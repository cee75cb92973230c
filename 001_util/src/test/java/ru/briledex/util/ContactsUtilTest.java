/*
 * Tests ContactsUtil, which moves an entity's email addresses, phones, postal addresses and
 * website between the stored rows, the edit form and a submitted form. Each test stores rows for
 * one entity, identified by the organization class name and a classPK in a fresh company. It then
 * drives ContactsUtil in the same order a portlet would: fill the render request for the form,
 * read the submitted parameters back into model objects, then save those lists against the stored
 * rows. Other tests cover text formatting, default-contact lookup, and rejecting rows that belong
 * to another classPK.
 */
package ru.briledex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.upload.UploadPortletRequest;
import com.liferay.portal.model.Address;
import com.liferay.portal.model.Company;
import com.liferay.portal.model.EmailAddress;
import com.liferay.portal.model.ListType;
import com.liferay.portal.model.Organization;
import com.liferay.portal.model.Phone;
import com.liferay.portal.model.User;
import com.liferay.portal.model.Website;
import com.liferay.portal.service.AddressLocalServiceUtil;
import com.liferay.portal.service.EmailAddressLocalServiceUtil;
import com.liferay.portal.service.PhoneLocalServiceUtil;
import com.liferay.portal.service.WebsiteLocalServiceUtil;
import com.liferay.portal.theme.ThemeDisplay;
import com.liferay.portal.util.PortalUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.portlet.MockRenderRequest;

import ru.briledex.stubs.PortalStandIn;

public class ContactsUtilTest {

	/**
	 * Every contact row in these tests is attached to an organization, and that class name is
	 * turned into a classNameId when rows are stored.
	 */
	private static final String CLASS_NAME = Organization.class.getName();

	/**
	 * Rows stored under classPK 7 belong to a different entity of the same class, so tests can
	 * check that one entity's update leaves the other alone.
	 */
	private static final long CLASS_PK = 42;

	private long companyId;

	private long userId;

	private ThemeDisplay themeDisplay;

	/**
	 * A functional interface whose run method may throw a checked exception, so that lambdas
	 * calling ContactsUtil's throwing methods can be passed to assertPortalException.
	 */
	private interface Call {

		void run() throws Exception;
	}

	/**
	 * Every test gets its own company and a user named Ivan Petrov. The user's id is passed to the
	 * update methods, and that name is expected to appear as the userName on saved rows. The theme
	 * display carries only the company.
	 */
	@Before
	public void installPortal() throws Exception {
		PortalStandIn.install();
		Company company = PortalStandIn.add(Company.class);
		companyId = company.getCompanyId();
		userId = PortalStandIn.add(User.class, "companyId", companyId, "firstName", "Ivan", "lastName", "Petrov").getUserId();
		themeDisplay = new ThemeDisplay();
		themeDisplay.setCompany(company);
	}

	/**
	 * A stored row of the entity CLASS_NAME/classPK in this company.
	 */
	private <T> T stored(Class<T> type, long classPK, Object... properties) {
		// The caller's properties come first and the owner keys are appended after them, so every
		// stored row belongs to this company and to CLASS_NAME with the given classPK.
		List<Object> values = new ArrayList<Object>(Arrays.asList(properties));
		Collections.addAll(values, "companyId", companyId, "classNameId", PortalUtil.getClassNameId(CLASS_NAME), "classPK", classPK);
		return PortalStandIn.add(type, values.toArray());
	}

	private static UploadPortletRequest form(String... parameters) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// The parameters are read as name/value pairs, so an odd-length argument list would index
		// past the end of the array.
		for (int i = 0; i < parameters.length; i += 2) {
			request.addParameter(parameters[i], parameters[i + 1]);
		}
		return PortalStandIn.uploadRequest(request);
	}

	/**
	 * Passes only if the call throws PortalException; a normal return fails the test, and any
	 * other exception propagates out of the test.
	 */
	private static void assertPortalException(Call call) throws Exception {
		try {
			call.run();
			fail("PortalException expected");
		}
		catch (PortalException expected) {
		}
	}

	private List<String> storedEmails() throws Exception {
		List<String> addresses = new ArrayList<String>();
		// The addresses come back in the order the service returns them, which the save test
		// compares against the order of the form rows.
		for (EmailAddress email : EmailAddressLocalServiceUtil.getEmailAddresses(companyId, CLASS_NAME, CLASS_PK)) {
			addresses.add(email.getAddress());
		}
		return addresses;
	}

	@Test
	public void contactsAsText() {
		Phone phone = PhoneLocalServiceUtil.createPhone(0);
		phone.setNumber("84951234567");
		assertEquals("84951234567", ContactsUtil.toString(phone));
		phone.setExtension("12");
		assertEquals("84951234567 (12)", ContactsUtil.toString(phone));
		// A null phone formats as an empty string rather than throwing.
		assertEquals("", ContactsUtil.toString((Phone) null));

		Address address = AddressLocalServiceUtil.createAddress(0);
		address.setZip("101000");
		address.setCity("Moscow");
		// Missing parts still keep their separators. With only the zip and city set, the text
		// starts with a space and ends with ", ", and setting street1 fills in the trailing slot.
		assertEquals(" 101000, Moscow, ", ContactsUtil.toString(address));
		address.setStreet1("Tverskaya 1");
		assertEquals(" 101000, Moscow, Tverskaya 1", ContactsUtil.toString(address));
	}

	@Test
	public void formatsDigitsOnlyPhoneNumbers() {
		// Only digit-only input is reformatted. The cases are 11 digits "84951234567" to "+8(495)
		// 123-4567", 7 digits to "123-4567", and 9 digits to "12 345-6789". Four digits, and any
		// number that already contains dashes, come back unchanged.
		assertEquals("+8(495) 123-4567", ContactsUtil.formatPhoneNumber("84951234567"));
		assertEquals("123-4567", ContactsUtil.formatPhoneNumber("1234567"));
		assertEquals("12 345-6789", ContactsUtil.formatPhoneNumber("123456789"));
		assertEquals("1234", ContactsUtil.formatPhoneNumber("1234"));
		assertEquals("8-495-1234567", ContactsUtil.formatPhoneNumber("8-495-1234567"));
	}

	@Test
	public void fillsTheEditFormFromStoredContacts() throws Exception {
		stored(EmailAddress.class, CLASS_PK, "address", "a@example.com");
		stored(EmailAddress.class, CLASS_PK, "address", "b@example.com");
		stored(Phone.class, CLASS_PK, "number", "1234567");
		stored(Address.class, CLASS_PK, "street1", "Lenina 1", "primary", true);
		stored(Website.class, CLASS_PK, "url", "http://example.com", "primary", true);
		MockRenderRequest request = new MockRenderRequest();

		// Each getter puts its results into request attributes that the edit form reads: a row
		// list, plus an index array numbering the rows 0..n-1 for the repeatable contacts.
		ContactsUtil.getEmailAddresses(request, themeDisplay, CLASS_NAME, CLASS_PK);
		ContactsUtil.getPhoneNumbers(request, themeDisplay, CLASS_NAME, CLASS_PK);
		ContactsUtil.getAddress(request, themeDisplay, CLASS_NAME, CLASS_PK);
		ContactsUtil.getPrimaryWebsite(request, themeDisplay, CLASS_NAME, CLASS_PK);
		ContactsUtil.getPrimaryAddress(request, themeDisplay, CLASS_NAME, CLASS_PK);

		assertEquals(2, ((List<?>) request.getAttribute("emailAddresses")).size());
		assertArrayEquals(new int[] {0, 1}, (int[]) request.getAttribute("emailAddressesIndexes"));
		assertEquals("1234567", ((List<Phone>) request.getAttribute("phones")).get(0).getNumber());
		assertArrayEquals(new int[] {0}, (int[]) request.getAttribute("phonesIndexes"));
		assertEquals("Lenina 1", ((List<Address>) request.getAttribute("addresses")).get(0).getStreet1());
		assertEquals("http://example.com", ((Website) request.getAttribute("primaryWebsite")).getUrl());
		assertEquals("Lenina 1", ((Address) request.getAttribute("primaryAddress")).getStreet1());
	}

	@Test
	public void editFormRedrawsSubmittedRowsOrOffersBlankOnes() throws Exception {
		MockRenderRequest request = new MockRenderRequest();
		// A redrawn form reuses the submitted row indexes. "0,3" yields the index array {0, 3} and
		// two blank email rows, not rows 0..1.
		request.setParameter("emailAddressesIndexes", "0,3");

		ContactsUtil.getEmailAddresses(request, themeDisplay, CLASS_NAME, CLASS_PK);
		ContactsUtil.getPhoneNumbers(request, themeDisplay, CLASS_NAME, CLASS_PK);
		ContactsUtil.getPrimaryWebsite(request, themeDisplay, CLASS_NAME, CLASS_PK);

		assertArrayEquals(new int[] {0, 3}, (int[]) request.getAttribute("emailAddressesIndexes"));
		assertEquals(2, ((List<?>) request.getAttribute("emailAddresses")).size());
		// With nothing stored and no indexes submitted, the form still offers one blank phone row
		// (id 0) and one blank primary website, so the user has a field to fill in.
		assertArrayEquals(new int[] {0}, (int[]) request.getAttribute("phonesIndexes"));
		assertEquals(0, ((List<Phone>) request.getAttribute("phones")).get(0).getPhoneId());
		Website website = (Website) request.getAttribute("primaryWebsite");
		assertEquals(0, website.getWebsiteId());
		assertTrue(website.isPrimary());
	}

	@Test
	public void readsASubmittedContactForm() throws Exception {
		// Row fields are named with the row index as a suffix, and the indexes parameter lists
		// which rows were submitted. emailAddressPrimary holds the index of the primary email row,
		// so "1" makes row 1 primary and row 0 not.
		UploadPortletRequest form = form(
			"emailAddressesIndexes", "0,1", "emailAddressAddress0", "a@example.com", "emailAddressTypeId0", "11",
			"emailAddressAddress1", "b@example.com", "emailAddressPrimary", "1",
			"phonesIndexes", "0", "phoneNumber0", "1234567", "phoneExtension0", "89",
			"addressesIndexes", "0", "addressesCity0", "Moscow", "addressStreet0", "Tverskaya 1", "addressesZip0", "101000",
			"primaryWebsiteURL", "http://example.com", "primaryAddress", "Lenina 1");

		List<EmailAddress> emails = ContactsUtil.getEmailAddresses(form);
		assertEquals("a@example.com", emails.get(0).getAddress());
		assertEquals(11, emails.get(0).getTypeId());
		assertFalse(emails.get(0).isPrimary());
		assertTrue(emails.get(1).isPrimary());
		assertEquals("1234567 (89)", ContactsUtil.toString(ContactsUtil.getPhoneNumbers(form).get(0)));
		assertEquals(" 101000, Moscow, Tverskaya 1", ContactsUtil.toString(ContactsUtil.getAddresses(form).get(0)));
		assertEquals("http://example.com", ContactsUtil.getPrimaryWebsite(form).getUrl());
		assertEquals("Lenina 1", ContactsUtil.getPrimaryAddress(form).getStreet1());
	}

	@Test
	public void blankRowsAreDroppedAndIndexZeroIsPrimaryByDefault() throws Exception {
		UploadPortletRequest form = form(
			"emailAddressesIndexes", "0,1", "emailAddressAddress0", "a@example.com", "emailAddressAddress1", " ",
			"phonesIndexes", "0,1", "phoneNumber1", "1234567",
			"addressesIndexes", "0", "addressStreet0", "Tverskaya 1");

		List<EmailAddress> emails = ContactsUtil.getEmailAddresses(form);
		assertEquals(1, emails.size());
		assertTrue(emails.get(0).isPrimary());
		List<Phone> phones = ContactsUtil.getPhoneNumbers(form);
		assertEquals(1, phones.size());
		assertFalse(phones.get(0).isPrimary());
		assertTrue(ContactsUtil.getAddresses(form).isEmpty());
	}

	@Test
	public void savesAnEntitysContactLists() throws Exception {
		EmailAddress kept = stored(EmailAddress.class, CLASS_PK, "address", "old@example.com");
		stored(EmailAddress.class, CLASS_PK, "address", "removed@example.com");
		UploadPortletRequest form = form(
			"emailAddressesIndexes", "0,1", "emailAddressId0", String.valueOf(kept.getEmailAddressId()),
			"emailAddressAddress0", "new@example.com", "emailAddressAddress1", "second@example.com",
			"phonesIndexes", "0", "phoneNumber0", "1234567",
			"addressesIndexes", "0", "addressesCity0", "Moscow");

		ContactsUtil.updateEmailAddresses(companyId, userId, CLASS_NAME, CLASS_PK, ContactsUtil.getEmailAddresses(form));
		ContactsUtil.updatePhoneNumbers(companyId, userId, CLASS_NAME, CLASS_PK, ContactsUtil.getPhoneNumbers(form));
		ContactsUtil.updateAddress(companyId, userId, CLASS_NAME, CLASS_PK, ContactsUtil.getAddresses(form));

		assertEquals(Arrays.asList("new@example.com", "second@example.com"), storedEmails());
		// The updated row kept its id and, as row 0, became primary by default, so it is now the
		// default email.
		assertEquals(kept.getEmailAddressId(), ContactsUtil.getDefaultEmailAddress(companyId, CLASS_NAME, CLASS_PK).getEmailAddressId());
		Phone phone = ContactsUtil.getDefaultPhone(companyId, CLASS_NAME, CLASS_PK);
		assertEquals("1234567", phone.getNumber());
		assertEquals("Ivan Petrov", phone.getUserName());
		assertEquals("Moscow", ContactsUtil.getDefaultAddress(companyId, CLASS_NAME, CLASS_PK).getCity());
	}

	@Test
	public void anotherEntitysRowMakesTheUpdateThrow() throws Exception {
		EmailAddress email = stored(EmailAddress.class, 7, "address", "other@example.com");
		Phone phone = stored(Phone.class, 7, "number", "1234567");
		Address address = stored(Address.class, 7, "city", "Kazan");
		Website website = stored(Website.class, 7, "url", "http://other.example.com");

		// Each update is given a row stored under classPK 7 while saving for CLASS_PK. Every
		// variant must throw PortalException, and the last assertion shows the other entity's
		// email row was left as it was.
		assertPortalException(() -> ContactsUtil.updateEmailAddresses(companyId, userId, CLASS_NAME, CLASS_PK, Arrays.asList(email)));
		assertPortalException(() -> ContactsUtil.updatePhoneNumbers(companyId, userId, CLASS_NAME, CLASS_PK, Arrays.asList(phone)));
		assertPortalException(() -> ContactsUtil.updateAddress(companyId, userId, CLASS_NAME, CLASS_PK, Arrays.asList(address)));
		assertPortalException(() -> ContactsUtil.updateWebsite(companyId, userId, CLASS_NAME, CLASS_PK, website));
		assertPortalException(() -> ContactsUtil.updateAddress(companyId, userId, CLASS_NAME, CLASS_PK, address));
		assertEquals("other@example.com", ContactsUtil.getEmailAddress(companyId, CLASS_NAME, 7));
	}

	@Test
	public void nullListDeletesEveryStoredRowOfTheEntity() throws Exception {
		stored(EmailAddress.class, CLASS_PK, "address", "a@example.com");
		stored(Phone.class, CLASS_PK, "number", "1234567");
		stored(Address.class, CLASS_PK, "city", "Moscow");
		stored(EmailAddress.class, 7, "address", "other@example.com");

		// A null list means no rows were submitted, so every stored row of this entity is deleted.
		// The row under classPK 7 must survive.
		ContactsUtil.updateEmailAddresses(companyId, userId, CLASS_NAME, CLASS_PK, null);
		ContactsUtil.updatePhoneNumbers(companyId, userId, CLASS_NAME, CLASS_PK, null);
		ContactsUtil.updateAddress(companyId, userId, CLASS_NAME, CLASS_PK, (List<Address>) null);

		assertNull(ContactsUtil.getEmailAddress(companyId, CLASS_NAME, CLASS_PK));
		assertNull(ContactsUtil.getPhone(companyId, CLASS_NAME, CLASS_PK));
		assertNull(ContactsUtil.getAddress(companyId, CLASS_NAME, CLASS_PK));
		assertEquals("other@example.com", ContactsUtil.getEmailAddress(companyId, CLASS_NAME, 7));
	}

	@Test
	public void savesTheOnePrimaryWebsiteAndAddress() throws Exception {
		stored(Website.class, CLASS_PK, "url", "http://old.example.com", "primary", true);
		stored(Address.class, CLASS_PK, "street1", "Old street", "primary", true);
		stored(Address.class, CLASS_PK, "street1", "Other street");
		// An address of another entity with a fixed id; after the save it must still exist with
		// its city unchanged.
		Address another = stored(Address.class, 7, "addressId", 1L, "city", "Kazan");
		UploadPortletRequest form = form("primaryWebsiteURL", "http://new.example.com", "primaryAddress", "Lenina 1");

		// Saving the single primary website or address replaces this entity's stored rows. Both
		// old addresses, primary or not, are gone, and only the new primary row remains.
		ContactsUtil.updateWebsite(companyId, userId, CLASS_NAME, CLASS_PK, ContactsUtil.getPrimaryWebsite(form));
		ContactsUtil.updateAddress(companyId, userId, CLASS_NAME, CLASS_PK, ContactsUtil.getPrimaryAddress(form));

		List<Website> websites = WebsiteLocalServiceUtil.getWebsites(companyId, CLASS_NAME, CLASS_PK);
		assertEquals(1, websites.size());
		assertEquals("http://new.example.com", websites.get(0).getUrl());
		assertTrue(websites.get(0).isPrimary());
		List<Address> addresses = AddressLocalServiceUtil.getAddresses(companyId, CLASS_NAME, CLASS_PK);
		assertEquals(1, addresses.size());
		assertEquals("Lenina 1", addresses.get(0).getStreet1());
		assertTrue(addresses.get(0).isPrimary());
		assertEquals("Kazan", AddressLocalServiceUtil.getAddress(another.getAddressId()).getCity());
	}

	@Test
	public void findsAnEntitysDefaultContacts() throws Exception {
		stored(EmailAddress.class, CLASS_PK, "address", "a@example.com");
		stored(EmailAddress.class, CLASS_PK, "address", "b@example.com", "primary", true);
		stored(Phone.class, CLASS_PK, "number", "1234567", "extension", "89");
		stored(Phone.class, CLASS_PK, "number", "7654321");

		// The primary row wins over the first stored one. When no phone is primary, the first
		// stored phone is returned, formatted with its extension.
		assertEquals("b@example.com", ContactsUtil.getEmailAddress(companyId, CLASS_NAME, CLASS_PK));
		assertEquals("1234567 (89)", ContactsUtil.getPhone(companyId, CLASS_NAME, CLASS_PK));
		// With no address stored, both the row lookup and the text lookup return null.
		assertNull(ContactsUtil.getDefaultAddress(companyId, CLASS_NAME, CLASS_PK));
		assertNull(ContactsUtil.getAddress(companyId, CLASS_NAME, CLASS_PK));
	}

	@Test
	public void findsAListTypeByNameIgnoringCase() throws Exception {
		// List types are scoped by a type string made from the model class name plus a suffix,
		// here Phone's class name with ".phone".
		PortalStandIn.add(ListType.class, "name", "business", "type", Phone.class.getName() + ".phone");
		ListType mobile = PortalStandIn.add(ListType.class, "name", "mobile-phone", "type", Phone.class.getName() + ".phone");
		PortalStandIn.add(ListType.class, "name", "billing", "type", Address.class.getName() + ".address");

		// Names match ignoring case, so "Mobile-Phone" finds "mobile-phone". "billing" exists only
		// under the Address type, so looking it up among phone types throws SystemException.
		assertEquals(mobile.getListTypeId(), ContactsUtil.getListType(Phone.class, "phone", "Mobile-Phone").getListTypeId());
		try {
			ContactsUtil.getListType(Phone.class, "phone", "billing");
			fail("SystemException expected");
		}
		catch (SystemException expected) {
		}
	}
}
