/*
 * Stand-in for the Liferay portal: the counter, contact and list type services that this library
 * calls, over the stand-in's in-memory store.
 */
package ru.briledex.stubs;

import com.liferay.portal.NoSuchModelException;
import com.liferay.portal.model.Address;
import com.liferay.portal.model.EmailAddress;
import com.liferay.portal.model.ListType;
import com.liferay.portal.model.Phone;
import com.liferay.portal.model.Website;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ContactServices {

	private ContactServices() {
	}

	private static <T> T create(Class<T> type, long id) {
		return Models.create(type, Collections.<String, Object>singletonMap(Models.idProperty(type), id));
	}

	public static class Counter {

		public long increment() {
			return PortalStandIn.increment();
		}
	}

	public static class EmailAddresses {

		public EmailAddress createEmailAddress(long id) {
			return create(EmailAddress.class, id);
		}

		public EmailAddress getEmailAddress(long id) throws NoSuchModelException {
			return PortalStandIn.get(EmailAddress.class, id);
		}

		public List<EmailAddress> getEmailAddresses(long companyId, String className, long classPK) {
			return PortalStandIn.owned(EmailAddress.class, companyId, className, classPK);
		}

		public EmailAddress updateEmailAddress(EmailAddress emailAddress) {
			return PortalStandIn.save(emailAddress);
		}

		public EmailAddress deleteEmailAddress(long id) throws NoSuchModelException {
			return PortalStandIn.delete(EmailAddress.class, id);
		}
	}

	public static class Phones {

		public Phone createPhone(long id) {
			return create(Phone.class, id);
		}

		public Phone getPhone(long id) throws NoSuchModelException {
			return PortalStandIn.get(Phone.class, id);
		}

		public List<Phone> getPhones(long companyId, String className, long classPK) {
			return PortalStandIn.owned(Phone.class, companyId, className, classPK);
		}

		public Phone updatePhone(Phone phone) {
			return PortalStandIn.save(phone);
		}

		public Phone deletePhone(long id) throws NoSuchModelException {
			return PortalStandIn.delete(Phone.class, id);
		}
	}

	public static class Addresses {

		public Address createAddress(long id) {
			return create(Address.class, id);
		}

		public Address getAddress(long id) throws NoSuchModelException {
			return PortalStandIn.get(Address.class, id);
		}

		public List<Address> getAddresses(long companyId, String className, long classPK) {
			return PortalStandIn.owned(Address.class, companyId, className, classPK);
		}

		public Address updateAddress(Address address) {
			return PortalStandIn.save(address);
		}

		public Address deleteAddress(long id) throws NoSuchModelException {
			return PortalStandIn.delete(Address.class, id);
		}
	}

	public static class Websites {

		public Website createWebsite(long id) {
			return create(Website.class, id);
		}

		public Website getWebsite(long id) throws NoSuchModelException {
			return PortalStandIn.get(Website.class, id);
		}

		public List<Website> getWebsites(long companyId, String className, long classPK) {
			return PortalStandIn.owned(Website.class, companyId, className, classPK);
		}

		public Website updateWebsite(Website website) {
			return PortalStandIn.save(website);
		}

		public Website deleteWebsite(long id) throws NoSuchModelException {
			return PortalStandIn.delete(Website.class, id);
		}
	}

	public static class ListTypes {

		/**
		 * The list types stored under the given type, such as "com.liferay.portal.model.Phone.phone".
		 */
		public List<ListType> getListTypes(String type) {
			List<ListType> listTypes = new ArrayList<ListType>();
			for (ListType listType : PortalStandIn.all(ListType.class)) {
				if (listType.getType().equals(type)) {
					listTypes.add(listType);
				}
			}
			return listTypes;
		}
	}
}
