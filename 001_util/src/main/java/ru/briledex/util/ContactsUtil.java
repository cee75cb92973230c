/*
 * Static helpers that move the contact data of one portal entity, identified by company, className
 * and classPK, between form parameters, render attributes and the portal's persistence services.
 * Render methods put a list plus a matching index array on the request. The form posts indexed
 * parameters such as phoneNumber3, plus the comma-separated list of indexes in use. The
 * UploadPortletRequest readers rebuild unsaved models from those parameters, and the update
 * methods persist them: they create records whose id is zero or below, reject records owned by
 * another entity, and delete stored records that were not submitted.
 */
package ru.briledex.util;

import com.liferay.counter.service.CounterLocalServiceUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.upload.UploadPortletRequest;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.model.Address;
import com.liferay.portal.model.EmailAddress;
import com.liferay.portal.model.ListType;
import com.liferay.portal.model.Phone;
import com.liferay.portal.model.User;
import com.liferay.portal.model.Website;
import com.liferay.portal.service.AddressLocalServiceUtil;
import com.liferay.portal.service.EmailAddressLocalServiceUtil;
import com.liferay.portal.service.ListTypeServiceUtil;
import com.liferay.portal.service.PhoneLocalServiceUtil;
import com.liferay.portal.service.UserLocalServiceUtil;
import com.liferay.portal.service.WebsiteLocalServiceUtil;
import com.liferay.portal.theme.ThemeDisplay;
import com.liferay.portal.util.PortalUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.portlet.RenderRequest;

import org.apache.commons.lang.StringUtils;

public class ContactsUtil {
	
	/**
	 * List type names that callers can pass as the name argument of getListType, which compares
	 * them case-insensitively.
	 */
	public static final String SHIPPING_ADDRESS_LIST_TYPE = "shipping";
	public static final String BILLING_ADDRESS_LIST_TYPE = "billing";
	
	public static final String HOME_PHONE_LIST_TYPE = "personal";
	public static final String MOBILE_PHONE_LIST_TYPE = "mobile-phone";
	public static final String WORK_PHONE_LIST_TYPE = "business";

	/**
	 * Returns the number, then a non-blank extension in parentheses; number "555-1234" with
	 * extension "12" gives "555-1234 (12)". A null phone gives an empty string.
	 */
	public static String toString(Phone phone) {

		if ( phone == null ) return "";
		
		String result = phone.getNumber();
		if ( StringUtils.isNotBlank(phone.getExtension()) ) {
			result += " (" + phone.getExtension() + ")";
		}
		return result;
	}

	/**
	 * Builds the text from a leading space, then zip and city each followed by ", ", then street1;
	 * blank parts are left out, so zip "101000", city "Moscow", street "Main 1" gives " 101000,
	 * Moscow, Main 1".
	 */
	public static String toString(Address address) {
		if ( address == null ) return "";
		String result = " ";
		if ( StringUtils.isNotBlank(address.getZip()) ) {
			result += address.getZip() + ", ";
		}
		if ( StringUtils.isNotBlank(address.getCity()) ) {
			result += address.getCity() + ", ";
		}
		if ( StringUtils.isNotBlank(address.getStreet1()) ) {
			result += address.getStreet1();
		}
		return result;
	}

	/**
	 * Prepares the rows of the email form and stores them as the request attributes emailAddresses
	 * and emailAddressesIndexes; in every branch both hold the same number of entries.
	 */
	public static void getEmailAddresses(
			RenderRequest request, ThemeDisplay themeDisplay, String className, long classPK)
	throws SystemException {
		// Collections.emptyList is immutable, so every branch that adds rows first replaces it
		// with a new ArrayList.
		List<EmailAddress> emailAddresses = Collections.emptyList();
		int[] emailAddressesIndexes = null;
		String emailAddressesIndexesParam = ParamUtil.getString(request, "emailAddressesIndexes");
		
		// A non-empty index parameter means the form is being shown again after a post, so one
		// blank model is made per submitted index to keep the same row count; the posted values
		// are not read here.
		if (Validator.isNotNull(emailAddressesIndexesParam)) {
			emailAddresses = new ArrayList<EmailAddress>();
			emailAddressesIndexes = StringUtil.split(emailAddressesIndexesParam, 0);
			for (int emailAddressesIndex : emailAddressesIndexes) {
				emailAddresses.add(EmailAddressLocalServiceUtil.createEmailAddress(0));
			}
		} else {
			// Stored addresses are loaded only for a saved owner and numbered 0..n-1, so an index
			// always matches its position in the list.
			if (classPK > 0) {
				emailAddresses = EmailAddressLocalServiceUtil.getEmailAddresses(
						themeDisplay.getCompanyId(), className, classPK);
				emailAddressesIndexes = new int[emailAddresses.size()];
				for (int i = 0; i < emailAddresses.size(); i++) {
					emailAddressesIndexes[i] = i;
				}
			}
			// With nothing stored, or no owner yet, one blank row with index 0 is offered so the
			// form always has at least one field.
			if (emailAddresses.isEmpty()) {
				emailAddresses = new ArrayList<EmailAddress>();
				emailAddresses.add(EmailAddressLocalServiceUtil.createEmailAddress(0));
				emailAddressesIndexes = new int[] {0};
			}
			if (emailAddressesIndexes == null) {
				emailAddressesIndexes = new int[0];
			}
		}
		request.setAttribute("emailAddressesIndexes", emailAddressesIndexes);
		request.setAttribute("emailAddresses", emailAddresses);
		
	}
	/**
	 * Same flow as the email version, for the phones and phonesIndexes attributes.
	 */
	public static void getPhoneNumbers(
			RenderRequest request, ThemeDisplay themeDisplay, String className, long classPK)
	throws SystemException {
		List<Phone> phones = Collections.emptyList();
		int[] phonesIndexes = null;
		String phonesIndexesParam = ParamUtil.getString(request, "phonesIndexes");
		
		if (Validator.isNotNull(phonesIndexesParam)) {
			phones = new ArrayList<Phone>();
			phonesIndexes = StringUtil.split(phonesIndexesParam, 0);
			for (int phonesIndex : phonesIndexes) {
				phones.add(PhoneLocalServiceUtil.createPhone(0));
			}
		} else {
			if (classPK > 0) {
				phones = PhoneLocalServiceUtil.getPhones(themeDisplay.getCompanyId(), className, classPK);
				phonesIndexes = new int[phones.size()];
				for (int i = 0; i < phones.size(); i++) {
					phonesIndexes[i] = i;
				}
			}
			if (phones.isEmpty()) {
				phones = new ArrayList<Phone>();
				phones.add(PhoneLocalServiceUtil.createPhone(0));
				phonesIndexes = new int[] {0};
			}
			if (phonesIndexes == null) {
				phonesIndexes = new int[0];
			}
		}
		request.setAttribute("phonesIndexes", phonesIndexes);
		request.setAttribute("phones", phones);
				
	}
	
	/**
	 * Same flow as the email version, for the addresses and addressesIndexes attributes.
	 */
	public static void getAddress(
			RenderRequest request, ThemeDisplay themeDisplay, String className, long classPK)
	throws SystemException {
		List<Address> addresses = Collections.emptyList();
		int[] addressesIndexes = null;
		String addressesIndexesParam = ParamUtil.getString(request, "addressesIndexes");
		
		if (Validator.isNotNull(addressesIndexesParam)) {
			addresses = new ArrayList<Address>();
			addressesIndexes = StringUtil.split(addressesIndexesParam, 0);
			for (int addressesIndex : addressesIndexes) {
				addresses.add(AddressLocalServiceUtil.createAddress(0));
			}
		} else {
			if (classPK > 0) {
				addresses = AddressLocalServiceUtil.getAddresses(themeDisplay.getCompanyId(), className, classPK);
				addressesIndexes = new int[addresses.size()];
				for (int i = 0; i < addresses.size(); i++) {
					addressesIndexes[i] = i;
				}
			}
			if (addresses.isEmpty()) {
				addresses = new ArrayList<Address>();
				addresses.add(AddressLocalServiceUtil.createAddress(0));
				addressesIndexes = new int[] {0};
			}
			if (addressesIndexes == null) {
				addressesIndexes = new int[0];
			}
		}
		request.setAttribute("addressesIndexes", addressesIndexes);
		request.setAttribute("addresses", addresses);
	}

	
	/**
	 * Rebuilds the posted email rows in index order and returns them unsaved; the caller passes
	 * the list to updateEmailAddresses.
	 */
	public static List<EmailAddress> getEmailAddresses(UploadPortletRequest request)
	throws PortalException, SystemException {
		List<EmailAddress> emailAddresses = new ArrayList<EmailAddress>();
		// StringUtil.split with default 0 turns the comma-separated index list into ints; each
		// index names the suffix of that row's parameters.
		int[] emailAddressesIndexes = StringUtil.split(ParamUtil.getString(request, "emailAddressesIndexes"), 0);
		// A missing parameter reads as 0, so row 0 is primary when none is chosen; with indexes
		// "0,2" and emailAddressPrimary=2, only row 2 is primary.
		int emailAddressPrimary = ParamUtil.getInteger(request, "emailAddressPrimary");

		for (int emailAddressesIndex : emailAddressesIndexes) {
			long emailAddressId = ParamUtil.getLong(request, "emailAddressId" + emailAddressesIndex);
			String address = ParamUtil.getString(request, "emailAddressAddress" + emailAddressesIndex);

			// Rows with a blank address are skipped, so a cleared row leaves the list and its
			// stored record is later deleted by updateEmailAddresses.
			if (Validator.isNull(address)) {
				continue;
			}
			int typeId = ParamUtil.getInteger(request, "emailAddressTypeId" + emailAddressesIndex);
			boolean primary = false;
			if (emailAddressesIndex == emailAddressPrimary) {
				primary = true;
			}

			EmailAddress emailAddress = null;
			// Id 0 marks a new row: a fresh model with id 0 is made, which updateEmailAddresses
			// treats as new. Any other id loads the stored record, whose fields are then
			// overwritten from the form.
			if ( emailAddressId == 0 ) {
				emailAddress = EmailAddressLocalServiceUtil.createEmailAddress(emailAddressId);
			} else {
				emailAddress = EmailAddressLocalServiceUtil.getEmailAddress(emailAddressId);
			}
			
			emailAddress.setEmailAddressId(emailAddressId);
			emailAddress.setAddress(address);
			emailAddress.setTypeId(typeId);

			emailAddress.setPrimary(primary);

			emailAddresses.add(emailAddress);
		}
		return emailAddresses;
	}

	/**
	 * Rebuilds the posted phone rows in index order, the same way as the email reader; rows with a
	 * blank number are skipped and the result is not saved.
	 */
	public static List<Phone> getPhoneNumbers(UploadPortletRequest request)
	throws PortalException, SystemException {
		List<Phone> phones = new ArrayList<Phone>();
		int[] phonesIndexes = StringUtil.split(ParamUtil.getString(request, "phonesIndexes"), 0);
		int phonePrimary = ParamUtil.getInteger(request, "phonePrimary");
		
		for (int phonesIndex : phonesIndexes) {
			long phoneId = ParamUtil.getLong(request, "phoneId" + phonesIndex);
			String phoneNumber = ParamUtil.getString(request, "phoneNumber" + phonesIndex);
			
			if (Validator.isNull(phoneNumber)) {
				continue;
			}
			String phoneExtension = ParamUtil.getString(request, "phoneExtension" + phonesIndex);
			int typeId = ParamUtil.getInteger(request, "phoneTypeId" + phonesIndex);
			boolean primary = false;
			// The row whose index equals phonePrimary is primary; a missing phonePrimary reads as
			// 0.
			if (phonesIndex == phonePrimary) {
				primary = true;
			}
			
			Phone phone = null;
			if ( phoneId == 0 ) {
				phone = PhoneLocalServiceUtil.createPhone(phoneId);
			} else {
				phone = PhoneLocalServiceUtil.getPhone(phoneId);
			}
			phone.setPhoneId(phoneId);
			phone.setNumber(phoneNumber);
			phone.setExtension(phoneExtension);
			phone.setTypeId(typeId);
			phone.setPrimary(primary);
			
			phones.add(phone);
		}
		return phones;
	}
	
	/**
	 * Rebuilds the posted address rows in index order and returns them unsaved; a row is kept only
	 * if it has a city, so a zip alone is dropped.
	 */
	public static List<Address> getAddresses(UploadPortletRequest request)
	throws PortalException, SystemException {
		List<Address> addresses = new ArrayList<Address>();
		int[] addressesIndexes = StringUtil.split(ParamUtil.getString(request, "addressesIndexes"), 0);
		int addressesPrimary = ParamUtil.getInteger(request, "addressesPrimary");
		
		for (int addressesIndex : addressesIndexes) {
			long addressesId = ParamUtil.getLong(request, "addressesId" + addressesIndex);
			String addressesCity = ParamUtil.getString(request, "addressesCity" + addressesIndex);
			String addressesZip = ParamUtil.getString(request, "addressesZip" + addressesIndex);
			
			if (Validator.isNull(addressesCity)) {
				continue;
			}
			// The street parameter is read with the prefix addressStreet, unlike the other address
			// fields, which use addresses.
			String addressStreet = ParamUtil.getString(request, "addressStreet" + addressesIndex);
			int typeId = ParamUtil.getInteger(request, "addressesTypeId" + addressesIndex);
			boolean primary = false;
			if (addressesIndex == addressesPrimary) {
				primary = true;
			}
			
			Address address = null;
			if ( addressesId == 0 ) {
				address = AddressLocalServiceUtil.createAddress(addressesId);
			} else {
				address = AddressLocalServiceUtil.getAddress(addressesId);
			}
			
			address.setAddressId(addressesId);
			address.setCity(addressesCity);
			address.setStreet1(addressStreet);
			address.setZip(addressesZip);
			address.setTypeId(typeId);
			address.setPrimary(primary);
			
			addresses.add(address);
		}
		return addresses;
	}
	
	/**
	 * Makes the stored email addresses of the owner match the given list: it creates, saves and
	 * finally deletes, in that order. A null or empty list therefore deletes every stored address
	 * of the owner.
	 */
	public static void updateEmailAddresses(
			long companyId, long userId, String className, long classPK,
			List<EmailAddress> emailAddresses)
	throws PortalException, SystemException {
		if (emailAddresses == null) {
			emailAddresses = new ArrayList<EmailAddress>();
		}

		Set<Long> emailAddressIds = new HashSet<Long>();
		for (EmailAddress emailAddress : emailAddresses) {
			long emailAddressId = emailAddress.getEmailAddressId();
			String address = emailAddress.getAddress();
			int typeId = emailAddress.getTypeId();
			boolean primary = emailAddress.isPrimary();

			// An id of zero or below means a new record: it gets a new id from the counter and the
			// company, user, dates and owner link, then it is saved.
			if (emailAddressId <= 0) {
				emailAddressId = CounterLocalServiceUtil.increment();

				long classNameId = PortalUtil.getClassNameId(className);
				Date now = new Date();
				User user = UserLocalServiceUtil.getUser(userId);

				emailAddress = EmailAddressLocalServiceUtil.createEmailAddress(emailAddressId);

				emailAddress.setCompanyId(companyId);
				emailAddress.setUserId(user.getUserId());
				emailAddress.setUserName(user.getFullName());
				emailAddress.setCreateDate(now);
				emailAddress.setModifiedDate(now);
				emailAddress.setClassNameId(classNameId);
				emailAddress.setClassPK(classPK);
				emailAddress.setAddress(address);
				emailAddress.setTypeId(typeId);
				emailAddress.setPrimary(primary);

				emailAddress = EmailAddressLocalServiceUtil.updateEmailAddress(emailAddress);

				// The id from the saved record is kept, so the cleanup loop below does not delete
				// the row just created.
				emailAddressId = emailAddress.getEmailAddressId();
			} else {
				// A stored record must belong to the same company, class and classPK. Otherwise a
				// PortalException ends the update, and records earlier in the list stay saved
				// while the cleanup loop does not run.
				if (emailAddress.getCompanyId() != companyId
						|| emailAddress.getClassNameId() != PortalUtil.getClassNameId(className)
						|| emailAddress.getClassPK() != classPK) {
					throw new PortalException("Email address " + emailAddressId + " does not belong to " + className + " " + classPK);
				}
				// The passed object is saved with all its fields, including the type and primary
				// flag that the form reader set, and a fresh modified date.
				emailAddress.setAddress(address);
				emailAddress.setModifiedDate(new Date());
				EmailAddressLocalServiceUtil.updateEmailAddress(emailAddress);
			}
			emailAddressIds.add(emailAddressId);
		}
		
		// Example: stored ids {11,12,13} and submitted ids {11,0}; the new row gets, say, id 20,
		// so the kept set is {11,20} and records 12 and 13 are deleted.
		emailAddresses = EmailAddressLocalServiceUtil.getEmailAddresses(companyId, className, classPK);
		for (EmailAddress emailAddress : emailAddresses) {
			if (!emailAddressIds.contains(emailAddress.getEmailAddressId())) {
				EmailAddressLocalServiceUtil.deleteEmailAddress(emailAddress.getEmailAddressId());
			}
		}
		
	}

	/**
	 * Same create, check, save and delete flow as updateEmailAddresses, for phones; for a stored
	 * phone the number, extension and modified date are set before the whole object is saved.
	 */
	public static void updatePhoneNumbers(
			long companyId, long userId, String className, long classPK,
			List<Phone> phoneNumbers)
	throws PortalException, SystemException {
		if (phoneNumbers == null) {
			phoneNumbers = new ArrayList<Phone>();
		}

		Set<Long> phoneIds = new HashSet<Long>();
		for (Phone phone : phoneNumbers) {
			long phoneId = phone.getPhoneId();
			String number = phone.getNumber();
			String extension = phone.getExtension();
			int typeId = phone.getTypeId();
			boolean primary = phone.isPrimary();

			if (phoneId <= 0) {
				phoneId = CounterLocalServiceUtil.increment();

				long classNameId = PortalUtil.getClassNameId(className);
				Date now = new Date();
				User user = UserLocalServiceUtil.getUser(userId);

				phone = PhoneLocalServiceUtil.createPhone(phoneId);

				phone.setCompanyId(companyId);
				phone.setUserId(user.getUserId());
				phone.setUserName(user.getFullName());
				phone.setCreateDate(now);
				phone.setModifiedDate(now);
				phone.setClassNameId(classNameId);
				phone.setClassPK(classPK);
				phone.setNumber(number);
				phone.setExtension(extension);
				phone.setTypeId(typeId);
				phone.setPrimary(primary);

				phone = PhoneLocalServiceUtil.updatePhone(phone);

				phoneId = phone.getPhoneId();
			} else {
				if (phone.getCompanyId() != companyId
						|| phone.getClassNameId() != PortalUtil.getClassNameId(className)
						|| phone.getClassPK() != classPK) {
					throw new PortalException("Phone " + phoneId + " does not belong to " + className + " " + classPK);
				}
				phone.setNumber(number);
				phone.setExtension(extension);
				phone.setModifiedDate(new Date());
				PhoneLocalServiceUtil.updatePhone(phone);
			}
			phoneIds.add(phoneId);
		}
		
		phoneNumbers = PhoneLocalServiceUtil.getPhones(companyId, className, classPK);
		for (Phone phone : phoneNumbers) {
			if (!phoneIds.contains(phone.getPhoneId())) {
				PhoneLocalServiceUtil.deletePhone(phone.getPhoneId());
			}
		}
		
	}
	
	/**
	 * Same create, check, save and delete flow as updateEmailAddresses, for addresses; new records
	 * copy city, street1, zip, type and primary, and stored ones also get a fresh modified date.
	 */
	public static void updateAddress(
			long companyId, long userId, String className, long classPK,
			List<Address> addresses)
	throws PortalException, SystemException {
		if (addresses == null) {
			addresses = new ArrayList<Address>();
		}

		Set<Long> addressIds = new HashSet<Long>();
		for (Address address : addresses) {
			long addressId = address.getAddressId();
			String city = address.getCity();
			String zip = address.getZip();
			int typeId = address.getTypeId();
			String street = address.getStreet1();

			boolean primary = address.isPrimary();

			if (addressId <= 0) {
				addressId = CounterLocalServiceUtil.increment();

				long classNameId = PortalUtil.getClassNameId(className);
				Date now = new Date();
				User user = UserLocalServiceUtil.getUser(userId);

				address = AddressLocalServiceUtil.createAddress(addressId);

				address.setCompanyId(companyId);
				address.setUserId(user.getUserId());
				address.setUserName(user.getFullName());
				address.setCreateDate(now);
				address.setModifiedDate(now);
				address.setClassNameId(classNameId);
				address.setClassPK(classPK);
				address.setCity(city);
				address.setStreet1(street);
				address.setZip(zip);
				address.setTypeId(typeId);
				address.setPrimary(primary);

				address = AddressLocalServiceUtil.updateAddress(address);

				addressId = address.getAddressId();
			} else {
				if (address.getCompanyId() != companyId
						|| address.getClassNameId() != PortalUtil.getClassNameId(className)
						|| address.getClassPK() != classPK) {
					throw new PortalException("Address " + addressId + " does not belong to " + className + " " + classPK);
				}
				address.setCity(city);
				address.setStreet1(street);
				address.setZip(zip);
				address.setModifiedDate(new Date());
				AddressLocalServiceUtil.updateAddress(address);
			}
			addressIds.add(addressId);
		}
		
		addresses = AddressLocalServiceUtil.getAddresses(companyId, className, classPK);
		for (Address address : addresses) {
			if (!addressIds.contains(address.getAddressId())) {
				AddressLocalServiceUtil.deleteAddress(address.getAddressId());
			}
		}
		
	}
	
	/**
	 * Keeps exactly one website for the owner: the given one is created or checked, then saved,
	 * and every other stored website of the owner is deleted. A null website changes nothing.
	 */
	public static void updateWebsite(long companyId, long userId,
			String className, long classPK, Website website)
			throws PortalException, SystemException {

		if (website == null)
			return;

		long websiteID = website.getWebsiteId();
		String URL = website.getUrl();

		// A new website gets a counter id and the owner link, and it is always marked primary
		// whatever the passed object says.
		if (websiteID <= 0) {
			
			websiteID = CounterLocalServiceUtil.increment();
			User user = UserLocalServiceUtil.getUser(userId);
			long classNameId = PortalUtil.getClassNameId(className);
			website = WebsiteLocalServiceUtil.createWebsite(websiteID);
			website.setUrl(URL);
			website.setCompanyId(companyId);
			website.setUserId(user.getUserId());
			website.setUserName(user.getFullName());
			website.setCreateDate(new Date());
			website.setClassNameId(classNameId);
			website.setClassPK(classPK);
			website.setPrimary(true);
		} else if (website.getCompanyId() != companyId
				|| website.getClassNameId() != PortalUtil.getClassNameId(className)
				|| website.getClassPK() != classPK) {
			throw new PortalException("Website " + websiteID + " does not belong to " + className + " " + classPK);
		}

		// The modified date is set on both paths, after the new-record branch, so a new website
		// gets both dates.
		website.setModifiedDate(new Date());
		WebsiteLocalServiceUtil.updateWebsite(website);

		List<Website> websites = WebsiteLocalServiceUtil.getWebsites(companyId,
				className, classPK);

		// The comparison uses websiteID, which holds the new counter id on the create path, so the
		// website just saved survives the cleanup.
		for (Website _website : websites) {

			if (_website.getWebsiteId() != websiteID) {
				WebsiteLocalServiceUtil.deleteWebsite(_website.getWebsiteId());
			}
		}

	}
	
	/**
	 * Keeps exactly one address for the owner, the given one, and deletes every other stored
	 * address of the owner; a null address changes nothing.
	 */
	public static void updateAddress(long companyId, long userId,
			String className, long classPK, Address address)
			throws PortalException, SystemException {

		if (address == null)
			return;

		long addressID = address.getAddressId();
		Address updated_address = null;

		// For a new address the fields are copied into a fresh model with a counter id, and that
		// model is saved, not the passed object; it is always marked primary.
		if (addressID <= 0) {
			addressID = CounterLocalServiceUtil.increment();

			User user = UserLocalServiceUtil.getUser(userId);
			long classNameId = PortalUtil.getClassNameId(className);
			updated_address = AddressLocalServiceUtil
					.createAddress(addressID);
			updated_address.setCompanyId(companyId);
			updated_address.setUserId(user.getUserId());
			updated_address.setUserName(user.getFullName());
			updated_address.setCreateDate(new Date());
			updated_address.setClassNameId(classNameId);
			updated_address.setClassPK(classPK);
			updated_address.setPrimary(true);

			updated_address.setCity(address.getCity());
			updated_address.setStreet1(address.getStreet1());
			updated_address.setStreet2(address.getStreet2());
			updated_address.setStreet3(address.getStreet3());
			updated_address.setZip(address.getZip());
			updated_address.setTypeId(address.getTypeId());
			updated_address.setModifiedDate(new Date());
			AddressLocalServiceUtil.updateAddress(updated_address);

		} else {
			// A stored address must belong to the same company, class and classPK; it is then
			// saved as passed, with a new modified date.
			if (address.getCompanyId() != companyId
					|| address.getClassNameId() != PortalUtil.getClassNameId(className)
					|| address.getClassPK() != classPK) {
				throw new PortalException("Address " + addressID + " does not belong to " + className + " " + classPK);
			}
			address.setModifiedDate(new Date());
			AddressLocalServiceUtil.updateAddress(address);
		}

		List<Address> addresses = AddressLocalServiceUtil.getAddresses(
				companyId, className, classPK);

		for (Address _address : addresses) {

			if (_address.getAddressId() != addressID) {
				AddressLocalServiceUtil
						.deleteAddress(_address.getAddressId());
			}
		}

	}
	/**
	 * Returns the first primary email address in the order the service lists them, else the first
	 * one, else null when the owner has none.
	 */
	public static EmailAddress getDefaultEmailAddress(long companyId, String className, long classPK) throws SystemException {
		List<EmailAddress> emails = EmailAddressLocalServiceUtil.getEmailAddresses(companyId, className, classPK);
		for(EmailAddress email : emails) {
			if ( email.isPrimary() ) return email;
		}
		if ( emails.size() > 0 ) {
			return emails.get(0);
		}
		return null;
	}
	/**
	 * Returns only the text of the default email address, or null when there is none.
	 */
	public static String getEmailAddress(long companyId, String className, long classPK) throws SystemException {
		EmailAddress email = getDefaultEmailAddress(companyId, className, classPK); 
		if ( email != null )
			return email.getAddress();
		return null;
	}

	/**
	 * Same choice as getDefaultEmailAddress: first primary phone, else first phone, else null.
	 */
	public static Phone getDefaultPhone(long companyId, String className, long classPK) throws SystemException {
		List<Phone> phones = PhoneLocalServiceUtil.getPhones(companyId, className, classPK);
		for(Phone phone : phones) {
			if ( phone.isPrimary() ) return phone;
		}
		if ( phones.size() > 0 ) {
			return phones.get(0);
		}
		return null;
	}

	/**
	 * Returns the default phone formatted by toString(Phone), or null when the owner has no
	 * phones.
	 */
	public static String getPhone(long companyId, String className, long classPK) throws SystemException {
		Phone phone = getDefaultPhone(companyId, className, classPK); 
		if ( phone != null )
			return toString(phone);
		return null;
	}

	/**
	 * Same choice as getDefaultEmailAddress: first primary address, else first address, else null.
	 */
	public static Address getDefaultAddress(long companyId, String className, long classPK) throws SystemException {
		List<Address> addresses = AddressLocalServiceUtil.getAddresses(companyId, className, classPK);
		for(Address address : addresses) {
			if ( address.isPrimary() ) return address;
		}
		if ( addresses.size() > 0 ) {
			return addresses.get(0);
		}
		return null;
	}

	/**
	 * Returns the default address formatted by toString(Address), or null when the owner has no
	 * addresses.
	 */
	public static String getAddress(long companyId, String className, long classPK) throws SystemException {
		Address address = getDefaultAddress(companyId, className, classPK); 
		if ( address != null )
			return toString(address);
		return null;
	}

	/**
	 * Groups a digits-only number from the right. The argument must not be null, because
	 * replaceAll is called on it first.
	 */
	public static String formatPhoneNumber(String phone) {
		String result = phone.replaceAll("\\D", "");
		
		// If stripping non-digits shortened the text, the input already has separators or letters
		// and is returned unchanged; "555-1234" comes back as is.
		if (result.length() < phone.length() ) {
			return phone;
		}
		StringBuffer sb = new StringBuffer();
		
		int len = result.length();
		// Four digits or fewer are returned as they are, and an empty string gives an empty
		// string.
		if ( len <= 4)
			return result;
		
		// Segments from the right are 4, 3 and 3 digits, with the rest in seg0. For "74155551234"
		// the segments are "7", "415", "555" and "1234".
		String seg3 = result.substring(len-4,len);
		String seg2 = result.substring(Math.max(0,len-7),len-4);
		String seg1 = result.substring(Math.max(0,len-10),Math.max(0, len-7));
		String seg0 = result.substring(0,Math.max(0, len-10));

		
		if ( seg0 != null && seg0.trim().length() > 0 ) {
			sb.append(seg0);
		}
		
		if ( seg1 != null && seg1.trim().length() > 0 ) {
			// A full three-digit area part goes in parentheses, and a shorter one is followed by a
			// space; "12345678" gives "1 234-5678" and "4155551234" gives "(415) 555-1234".
			if ( seg1.length() == 3 ) {
				sb.append('(').append(seg1).append(") " );
			}
			else {
				sb.append(seg1).append(" " );
			}
		}
		
		if ( seg2 != null && seg2.trim().length() > 0 ) {
			sb.append(seg2) .append('-');
		}
		sb.append(seg3);
		// More than ten digits means a country part is present, so "74155551234" becomes "+7(415)
		// 555-1234".
		if (result.length() > 10 ){
			return "+" + sb.toString();
		}
		return  sb.toString();
		
	}

	/**
	 * Puts the owner's first primary website on the request as primaryWebsite, so the view always
	 * gets an object.
	 */
	public static void getPrimaryWebsite(RenderRequest request, ThemeDisplay themeDisplay, String className, long classPK)
			throws SystemException {
		List<Website> websiteList = WebsiteLocalServiceUtil.getWebsites(
				themeDisplay.getCompanyId(), className, classPK);

		for (Website website : websiteList) {
			if (website.isPrimary()) {
				request.setAttribute("primaryWebsite", website);
				return;
			}
		}
		// With no primary website stored, an unsaved blank primary website with id 0 and an empty
		// URL is used. A post of this form then reaches updateWebsite as a new record.
		Website primaryWebsite = WebsiteLocalServiceUtil.createWebsite(0);
		primaryWebsite.setWebsiteId(0);
		primaryWebsite.setPrimary(true);
		primaryWebsite.setUrl("");
		request.setAttribute("primaryWebsite", primaryWebsite);

	}

	/**
	 * Puts the owner's first primary address on the request as primaryAddress, or an unsaved blank
	 * primary address with id 0 and an empty street1 when none is stored.
	 */
	public static void getPrimaryAddress(RenderRequest request, ThemeDisplay themeDisplay, String className, long classPK)
			throws SystemException {
		List<Address> addressList = AddressLocalServiceUtil.getAddresses(
				themeDisplay.getCompanyId(), className, classPK);

		for (Address address : addressList) {
			if (address.isPrimary()) {
				request.setAttribute("primaryAddress", address);
				return;
			}
		}
		Address primaryAddress = AddressLocalServiceUtil.createAddress(0);
		primaryAddress.setAddressId(0);
		primaryAddress.setPrimary(true);
		primaryAddress.setStreet1("");
		request.setAttribute("primaryAddress", primaryAddress);

	}


	/**
	 * Reads the single-website field pair from the post and returns an unsaved model for
	 * updateWebsite. Id 0 gives a fresh model, which updateWebsite then creates; any other id
	 * loads the stored website, whose URL is replaced.
	 */
	public static Website getPrimaryWebsite(UploadPortletRequest request) 
			throws PortalException, SystemException {
		
		long primaryWebsiteID = ParamUtil.getLong(request, "primaryWebsiteID");
		String primaryWebsiteURL = ParamUtil.getString(request, "primaryWebsiteURL");

		Website website = null;

		if (primaryWebsiteID == 0) {

			website = WebsiteLocalServiceUtil.createWebsite(primaryWebsiteID);

		} else {
			website = WebsiteLocalServiceUtil.getWebsite(primaryWebsiteID);
		}

		website.setWebsiteId(primaryWebsiteID);
		website.setPrimary(true);
		website.setUrl(primaryWebsiteURL);
		return website;

	}

	/**
	 * Reads the single-address field pair; the street1 value comes from the parameter named
	 * primaryAddress. Only street1 and the primary flag are set, so a new address has no city or
	 * zip, while a stored one keeps its own.
	 */
	public static Address getPrimaryAddress(UploadPortletRequest request) 
			throws PortalException, SystemException {

		long primaryAddressID = ParamUtil.getLong(request, "primaryAddressID");
		String primaryAddressStreet1 = ParamUtil.getString(request, "primaryAddress");

		Address address = null;

		if (primaryAddressID == 0) {

			address = AddressLocalServiceUtil.createAddress(primaryAddressID);

		} else {
			address = AddressLocalServiceUtil.getAddress(primaryAddressID);
		}

		address.setAddressId(primaryAddressID);
		address.setPrimary(true);
		address.setStreet1(primaryAddressStreet1);
		return address;

	}
	/**
	 * Looks up the list types stored under the class name plus "." plus type. For example,
	 * Address.class with type "address" queries "com.liferay.portal.model.Address.address". It
	 * returns the first entry whose name matches, ignoring case, and throws SystemException when
	 * none matches.
	 */
	public static ListType getListType(Class clazz, String type, String name) throws SystemException {
		List<ListType> lTypes = ListTypeServiceUtil.getListTypes(clazz.getName()+"."+ type);
		ListType listType = null;
		for (ListType lt : lTypes) {
			if ( lt.getName().equalsIgnoreCase(name) ) {
				listType = lt;
				break;
			}
		}
		if (listType == null) {
			throw new SystemException("Could not find shipping list type "+clazz.getName()+"."+ type +" with name " + name);
		}
		return listType;
	}
}
