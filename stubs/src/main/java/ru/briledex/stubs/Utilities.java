/*
 * Stand-in for the Liferay portal: the portal utilities that this library calls (PortalUtil and
 * the others), each a plain class behind the utility's interface.
 */
package ru.briledex.stubs;

public final class Utilities {

	private Utilities() {
	}

	public static class PortalImpl {

		/**
		 * One stable id per class name.
		 */
		public long getClassNameId(String className) {
			return PortalStandIn.classNameId(className);
		}
	}
}
