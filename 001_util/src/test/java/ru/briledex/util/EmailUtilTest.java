/*
 * Tests EmailUtil's sendEmail overloads, which send one HTML message per recipient taken from
 * users, stored email rows, address strings or InternetAddress objects. The sender is chosen per
 * call: an explicit from address wins, a company id uses that company's configured admin sender,
 * and otherwise the portal's default sender is used. Unusable user or row addresses are skipped,
 * while bad address strings make the call throw before anything is sent.
 */
package ru.briledex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.liferay.portal.kernel.mail.MailMessage;
import com.liferay.portal.kernel.util.PropsKeys;
import com.liferay.portal.model.EmailAddress;
import com.liferay.portal.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.junit.Before;
import org.junit.Test;

import ru.briledex.stubs.PortalStandIn;

public class EmailUtilTest {

	/**
	 * Built from the two company settings made in installPortal for COMPANY_ID; it is the expected
	 * sender whenever that company id is passed without a from address.
	 */
	private static final String COMPANY_SENDER = "Briledex <noreply@briledex.ru>";

	/**
	 * The sender expected when no company id is given, or when the id is 0.
	 */
	private static final String PORTAL_SENDER = "Portal Administrator <admin@localhost>";

	private static final long COMPANY_ID = 10;

	private User ivan;

	private User olga;

	@Before
	public void installPortal() {
		PortalStandIn.install();
		// Only COMPANY_ID has admin sender settings.
		PortalStandIn.setCompanySetting(COMPANY_ID, PropsKeys.ADMIN_EMAIL_FROM_ADDRESS, "noreply@briledex.ru");
		PortalStandIn.setCompanySetting(COMPANY_ID, PropsKeys.ADMIN_EMAIL_FROM_NAME, "Briledex");
		ivan = PortalStandIn.add(User.class, "emailAddress", "ivan@example.com");
		olga = PortalStandIn.add(User.class, "emailAddress", "olga@example.com");
	}

	/**
	 * Each message in the outbox as "recipient from sender", after checking that it is one HTML
	 * message to one recipient with the given subject and body.
	 */
	private static List<String> sent() {
		// Every message must have exactly one recipient, so a list of n recipients must produce n
		// separate messages, not one message to n people.
		List<String> sent = new ArrayList<String>();
		for (MailMessage message : PortalStandIn.outbox()) {
			assertEquals(1, message.getTo().length);
			assertTrue(message.isHTMLFormat());
			assertEquals("Subject", message.getSubject());
			assertEquals("<b>Body</b>", message.getBody());
			sent.add(message.getTo()[0] + " from " + message.getFrom());
		}
		// The outbox is cleared after reading, so each assertion sees only the mail from the call
		// just before it.
		PortalStandIn.outbox().clear();
		return sent;
	}

	private static EmailAddress row(String address) {
		return PortalStandIn.add(EmailAddress.class, "address", address);
	}

	@Test
	public void everyOverloadSendsOneMessagePerRecipient() throws Exception {
		EmailUtil.sendEmail(Arrays.asList(ivan, olga), "Subject", "<b>Body</b>", COMPANY_ID);
		assertEquals(Arrays.asList("ivan@example.com from " + COMPANY_SENDER, "olga@example.com from " + COMPANY_SENDER), sent());

		EmailUtil.sendEmail(Arrays.asList(ivan), "Subject", "<b>Body</b>");
		assertEquals(Arrays.asList("ivan@example.com from " + PORTAL_SENDER), sent());

		EmailUtil.sendEmail(Arrays.asList(row("a@example.com"), row("b@example.com")), "Subject", "<b>Body</b>", COMPANY_ID);
		assertEquals(Arrays.asList("a@example.com from " + COMPANY_SENDER, "b@example.com from " + COMPANY_SENDER), sent());

		EmailUtil.sendEmail(Arrays.asList(row("a@example.com")), "Subject", "<b>Body</b>");
		assertEquals(Arrays.asList("a@example.com from " + PORTAL_SENDER), sent());

		EmailUtil.sendEmail(Arrays.asList("a@example.com", "b@example.com"), "boss@example.com", "Subject", "<b>Body</b>", COMPANY_ID);
		assertEquals(Arrays.asList("a@example.com from boss@example.com", "b@example.com from boss@example.com"), sent());

		// A null from address with company id 0 falls back to the portal sender, not to a company
		// sender.
		EmailUtil.sendEmail(Arrays.asList("a@example.com"), (String) null, "Subject", "<b>Body</b>", 0);
		assertEquals(Arrays.asList("a@example.com from " + PORTAL_SENDER), sent());

		// The single-address overload with a null from address still uses the company's sender.
		EmailUtil.sendEmail("a@example.com", null, "Subject", "<b>Body</b>", COMPANY_ID);
		assertEquals(Arrays.asList("a@example.com from " + COMPANY_SENDER), sent());

		EmailUtil.sendEmail(new InternetAddress("a@example.com"), new InternetAddress("boss@example.com"), "Subject", "<b>Body</b>");
		assertEquals(Arrays.asList("a@example.com from boss@example.com"), sent());

		EmailUtil.sendEmail(Collections.singletonList(new InternetAddress("a@example.com")), (InternetAddress) null, "Subject", "<b>Body</b>", COMPANY_ID);
		assertEquals(Arrays.asList("a@example.com from " + COMPANY_SENDER), sent());
	}

	@Test
	public void unusableAddressesOfUsersAndRowsAreSkipped() {
		// This user's address cannot be parsed. It is skipped while the users on either side of it
		// still get their mail.
		User broken = PortalStandIn.add(User.class, "emailAddress", "not an address");

		EmailUtil.sendEmail(Arrays.asList(ivan, broken, olga), "Subject", "<b>Body</b>");
		assertEquals(Arrays.asList("ivan@example.com from " + PORTAL_SENDER, "olga@example.com from " + PORTAL_SENDER), sent());

		// Rows with an unparseable or empty address are skipped, so nothing is sent and no
		// exception reaches the caller.
		EmailUtil.sendEmail(Arrays.asList(row("<broken"), row("")), "Subject", "<b>Body</b>", COMPANY_ID);
		assertEquals(Collections.emptyList(), sent());
	}

	private interface Send {

		void run() throws AddressException;
	}

	private static void assertAddressException(Send send) {
		try {
			send.run();
			fail("AddressException expected");
		}
		catch (AddressException expected) {
		}
	}

	@Test
	public void badAddressStringsThrowBeforeAnyMailIsSent() {
		// The first recipient is valid, yet the outbox stays empty, so addresses are parsed before
		// any message goes out. A bad from address or a bad single recipient throws the same way.
		assertAddressException(() -> EmailUtil.sendEmail(Arrays.asList("a@example.com", "<broken"), null, "Subject", "<b>Body</b>", COMPANY_ID));
		assertAddressException(() -> EmailUtil.sendEmail(Arrays.asList("a@example.com"), "<broken", "Subject", "<b>Body</b>", COMPANY_ID));
		assertAddressException(() -> EmailUtil.sendEmail("<broken", "boss@example.com", "Subject", "<b>Body</b>", COMPANY_ID));
		assertEquals(Collections.emptyList(), sent());
	}
}
