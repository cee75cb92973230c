package ru.briledex.util;

import com.liferay.mail.service.MailServiceUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.mail.MailMessage;
import com.liferay.portal.kernel.util.PrefsPropsUtil;
import com.liferay.portal.kernel.util.PropsKeys;
import com.liferay.portal.model.EmailAddress;
import com.liferay.portal.model.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.commons.lang.ArrayUtils;

/**
 * Утилиты для отправки пользователю уведомлений посредством электронной почты.
 */
public class EmailUtil {
	
	private static Log log = LogFactoryUtil.getLog(EmailUtil.class);
	
	/**
	 * Отправляет сообщение пользователям, от уполномоченного отправщика писем,
	 * указанного в конфигурации портала.
	 * @param recepients
	 *    Получатели сообщений != {@code null}.
	 * @param subject
	 *    Тема сообщения.
	 * @param body
	 *    Текст сообщения.
	 * @see EmailUtil#sendEmail(Collection, String, String, long)
	 */
	public static void sendEmail(final Collection<User> recepients, final String subject,
			final String body) {
		
		// companyId 0 makes the final overload read the portal-wide sender instead of a company's
		// sender.
		sendEmail(recepients, subject, body, 0);
	}
	
	/**
	 * Отправляет сообщение пользователям, от отправителя, указанного в
	 * настройках заданной компании.
	 * @param recepients
	 *    Получатели сообщений != {@code null}.
	 * @param subject
	 *    Тема сообщения.
	 * @param body
	 *    Текст сообщения.
	 * @param companyId
	 *    Идентификатор компании.
	 */
	public static void sendEmail(final Collection<User> recepients, final String subject,
			final String body, final long companyId) {
		
		// A user whose address fails to parse is logged and skipped, and the rest still get mail.
		// An empty result is passed on as is, and no message is sent.
		List<InternetAddress> emailAddresses = new ArrayList<InternetAddress>();
		for(User u:recepients){
			try {
				emailAddresses.add(new InternetAddress(u.getEmailAddress()));
			} catch (AddressException e) {
				log.error("Failed to get email address: " + e);
			}
			
		}
		// A null sender makes the final overload look up the configured admin address.
		sendEmail(emailAddresses, null, subject, body, companyId);
	}
	
    /**
     * Отправляет сообщение списку адресов от отправителя, указанного в
     * конфигурации портала
     *
     * @param emailAddresses Список адресов получателей
     * @param subject Заголовок сообщения
     * @param body Сообщение
     */
    public static void sendEmail(final List<EmailAddress> emailAddresses,
            final String subject, final String body) {

        // companyId 0 selects the portal-wide sender.
        sendEmail(emailAddresses, subject, body, 0);
    }

    /**
     * Отправляет сообщение списку адресов от отправителя, указанного в
     * конфигурации портала
     *
     * @param emailAddresses Список адресов получателей
     * @param subject Заголовок сообщения
     * @param body Сообщение
     */
    public static void sendEmail(final List<EmailAddress> emailAddresses,
            final String subject, final String body, final long companyId) {

        final List<InternetAddress> addresses = new ArrayList<InternetAddress>(
                emailAddresses.size());

        for (EmailAddress emailAddress : emailAddresses) {
            try {
                addresses.add(new InternetAddress(emailAddress.getAddress()));
            } catch (AddressException e) {
                log.warn(String.format("Error occured, while trying to create internet address using [%s]: %s",
                        emailAddress.getAddress(), e.getMessage()));
            }
        }

        // Stops before the sender lookup when every address failed to parse or the list was empty.
        if (addresses.isEmpty()) {
            log.error("No internet addresses are available to send message to. Message will not be sent.");
            return;
        }

        sendEmail(addresses, null, subject, body, companyId);
    }

	/**
	 * Отправляет сообщение списку адресов от заданного отправителя или, если
	 * он не задан, от отправителя, указанного в конфигурации портала
	 *
	 * @param addressesTo
	 *            Список адресов получателей
	 * @param addressFrom
	 *            Адрес отправителя
	 * @param subject
	 *            Заголовок сообщения
	 * @param body
	 *            Сообщение
	 * @throws AddressException
	 *             Ошибка в строке адреса получателя
	 */
	public static void sendEmail(List<String> addressesTo, String addressFrom,
			String subject, String body, long companyId)
			throws AddressException {

		// Unlike the User and EmailAddress overloads, nothing is skipped here. The first bad
		// recipient or sender throws AddressException before any mail is sent.
		List<InternetAddress> addresses = new ArrayList<InternetAddress>(
				addressesTo.size());
		for (final String addressTo : addressesTo) {
			addresses.add(new InternetAddress(addressTo));
		}
        InternetAddress internetAddressFrom = null;
		// A null sender selects the configured admin address.
		if (addressFrom != null) {
			internetAddressFrom = new InternetAddress(addressFrom);
		}

		sendEmail(addresses, internetAddressFrom, subject, body, companyId);
	}

	/**
	 * Отправляет сообщение на один адрес от заданного отправителя или, если
	 * он не задан, от отправителя, указанного в конфигурации портала
	 *
	 * @param addressTo
	 *            Адрес получателя
	 * @param addressFrom
	 *            Адрес отправителя
	 * @param subject
	 *            Заголовок сообщения
	 * @param body
	 *            Сообщение
	 * @throws AddressException
	 *             Ошибка в строке адреса получателя
	 */
	public static void sendEmail(String addressTo, String addressFrom,
			String subject, String body, long companyId)
			throws AddressException {
		List<InternetAddress> addresses = new ArrayList<InternetAddress>(1);
		// A bad recipient throws here, before the sender is parsed.
		addresses.add(new InternetAddress(addressTo));
		InternetAddress internetAddressFrom = null;
		if (addressFrom != null) {
			internetAddressFrom = new InternetAddress(addressFrom);
		}
		sendEmail(addresses, internetAddressFrom, subject, body, companyId);
	}

	/**
	 * Отправляет сообщение одному получателю от заданного отправителя
	 *
	 * @param internetAddressTo
	 *            Адрес получателя
	 * @param internetAddressFrom
	 *            Адрес отправителя
	 * @param subject
	 *            Заголовок сообщения
	 * @param body
	 *            Сообщение
	 */
	public static void sendEmail(final InternetAddress internetAddressTo,
			final InternetAddress internetAddressFrom, final String subject,
			final String body) {
		final List<InternetAddress> addresses = new ArrayList<InternetAddress>(1);
		addresses.add(internetAddressTo);
		// companyId 0 selects the portal-wide sender.
		sendEmail(addresses, internetAddressFrom, subject, body, 0);
	}

	/**
	 * Отправляет отдельное HTML-сообщение каждому получателю. Если отправитель
	 * не задан, используется адрес администратора из настроек компании или портала.
	 */
	public static void sendEmail(final List<InternetAddress> internetAddressesTo,
			final InternetAddress internetAddressFrom, final String subject,
			final String body, final long companyId) {
		InternetAddress localInternetAddressFrom=internetAddressFrom;
		if(internetAddressFrom==null){
			String fromAddr = null;
			String fromName = null;
			try {
				// Only a positive id reads company preferences. Zero and negative ids fall back to
				// portal-wide properties.
				if (companyId > 0) {
					fromAddr = PrefsPropsUtil.getString(companyId,
							PropsKeys.ADMIN_EMAIL_FROM_ADDRESS);
					fromName = PrefsPropsUtil.getString(companyId,
							PropsKeys.ADMIN_EMAIL_FROM_NAME);
				} else {
					fromAddr = PrefsPropsUtil
							.getString(PropsKeys.ADMIN_EMAIL_FROM_ADDRESS);
					fromName = PrefsPropsUtil
							.getString(PropsKeys.ADMIN_EMAIL_FROM_NAME);
				}
			} catch (Exception e1) {
				// A failed lookup is only logged. The null values then go to the InternetAddress
				// constructor below.
				log.error(e1);
			}
			
			try {
				localInternetAddressFrom=new InternetAddress(fromAddr, fromName);
			} catch (Exception e) {
				log.error(String
						.format("Error occured, while trying to create internet address using [%s]: %s",	fromAddr, e.getMessage()));
				// When no sender can be built, no recipient gets the message and only this log
				// line records it.
				return;
			}
		}
		
		// Each recipient gets a separate message with a single To address, so no recipient sees
		// the others.
		for (final InternetAddress ia : internetAddressesTo) {
			MailMessage mailMessage = new MailMessage();
			mailMessage.setFrom(localInternetAddressFrom);
			mailMessage.setBody(body);
			mailMessage.setSubject(subject);
			// The body is sent as HTML, so any markup characters in it are interpreted.
			mailMessage.setHTMLFormat(true);
			mailMessage.setTo(new InternetAddress[] { ia });
			MailServiceUtil.sendEmail(mailMessage);
		} // for
		// Logged once every message has been handed to MailServiceUtil, including when the list
		// was empty.
		log.info("Notification e-mail to addresses " + ArrayUtils.toString(internetAddressesTo) + " has been sent successfully");
	}
}
