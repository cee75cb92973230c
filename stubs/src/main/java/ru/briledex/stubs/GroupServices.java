/*
 * Stand-in for the Liferay portal: the user, group, role and layout services that this library
 * calls, over the stand-in's in-memory store.
 */
package ru.briledex.stubs;

import com.liferay.portal.NoSuchModelException;
import com.liferay.portal.model.User;

public final class GroupServices {

	private GroupServices() {
	}

	public static class Users {

		public User getUser(long userId) throws NoSuchModelException {
			return PortalStandIn.get(User.class, userId);
		}
	}
}
