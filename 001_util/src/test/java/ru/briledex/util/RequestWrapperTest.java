/*
 * Tests RequestWrapper over a Spring MockRenderRequest. Parameters set on the wrapper win over the
 * wrapped request's, and the last value set for a name wins. Names never set locally fall through
 * to the original request, which is left unchanged.
 */
package ru.briledex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.springframework.mock.web.portlet.MockRenderRequest;

public class RequestWrapperTest {

	@Test
	public void localParametersComeFirstAndOthersPassThrough() {
		MockRenderRequest original = new MockRenderRequest();
		original.setParameter("tabs1", "contacts");
		original.setParameter("redirect", "/home");
		RequestWrapper request = new RequestWrapper(original);

		assertEquals("contacts", request.getParameter("tabs1"));

		request.setParameter("tabs1", "groups");
		request.setParameter("tabs1", "sites");
		request.setParameter("searchTerms", "ivan");

		assertEquals("sites", request.getParameter("tabs1"));
		assertEquals("ivan", request.getParameter("searchTerms"));
		assertEquals("/home", request.getParameter("redirect"));
		assertEquals("contacts", original.getParameter("tabs1"));
	}

	@Test
	public void localNullHidesTheOriginalValue() {
		MockRenderRequest original = new MockRenderRequest();
		original.setParameter("redirect", "/home");
		RequestWrapper request = new RequestWrapper(original);

		// Setting null still counts as a local value, so the wrapper answers null instead of
		// falling back to "/home".
		request.setParameter("redirect", null);

		assertNull(request.getParameter("redirect"));
	}
}
