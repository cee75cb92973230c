/*
 * Applies named layout set prototypes (site templates) to groups. getLayoutSetPrototypeByName
 * turns a template name into an id by scanning all prototypes. copyTemplate passes that id to
 * SitesUtil to link the group's layout sets. copyLayoutSet copies pages between two layout sets by
 * exporting them to a temporary file and importing that file.
 */
package ru.briledex.util;

import com.liferay.portal.kernel.dao.orm.QueryUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.model.Group;
import com.liferay.portal.model.LayoutSet;
import com.liferay.portal.model.LayoutSetPrototype;
import com.liferay.portal.model.User;
import com.liferay.portal.service.LayoutLocalServiceUtil;
import com.liferay.portal.service.LayoutSetPrototypeLocalServiceUtil;
import com.liferay.portlet.sites.util.SitesUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class LayoutTemplateUtil {

	private static Log log = LogFactoryUtil.getLog(LayoutTemplateUtil.class);

	/**
	 * Loads every prototype of every company and filters in memory by company id and by the en_US
	 * name, so names in other locales never match. It returns 0 when nothing matches, and
	 * copyTemplate treats 0 as not found.
	 */
	public static long getLayoutSetPrototypeByName(final long companyId, final String prototypeName)
			throws SystemException, PortalException {

		List<LayoutSetPrototype> prototypes = LayoutSetPrototypeLocalServiceUtil.getLayoutSetPrototypes(QueryUtil.ALL_POS, QueryUtil.ALL_POS);

		for (LayoutSetPrototype proto : prototypes) {

			if (proto.getCompanyId() == companyId && prototypeName.equals(proto.getName("en_US"))) {

				return proto.getLayoutSetPrototypeId();
			}

		}
		log.error("Layout Set Prototype " + prototypeName + " not found");

		return 0;
	}

	/**
	 * Рекомендуемый метод копирования шаблона в группу:
	 * {@link SitesUtil#updateLayoutSetPrototypesLinks}.
	 * @deprecated Не используйте этот метод.
	 */
	@Deprecated
	public static void copyLayoutSet(final User user, final LayoutSet sourceLayoutSet,
			final LayoutSet targetLayoutSet) throws SystemException,
			PortalException {

		long t0 = System.currentTimeMillis();
		
		// The same parameter map drives both export and import, so both sides apply identical
		// prototype options.
		final Map<String, String[]> parameterMap = SitesUtil.getLayoutSetPrototypeParameters(null);
		
		File file = LayoutLocalServiceUtil.exportLayoutsAsFile(sourceLayoutSet.getGroupId(),
				sourceLayoutSet.isPrivateLayout(), null, parameterMap, null, null);
		
		log.debug("exportLayoutsAsFile completed, UserID=" + user.getUserId()
				+ " in time(ms)=" + (System.currentTimeMillis() - t0));
		try {
			t0 = System.currentTimeMillis();
		
			LayoutLocalServiceUtil.importLayouts(user.getUserId(),
					targetLayoutSet.getGroupId(),
					targetLayoutSet.isPrivateLayout(), 
					parameterMap,
					file);
			log.debug("importLayouts completed, UserID=" + user.getUserId()
					+ " GroupID=" + targetLayoutSet.getGroupId()
					+ " isPrivateLayout=" + sourceLayoutSet.isPrivateLayout()
					+ " in time(ms)=" + (System.currentTimeMillis() - t0));
		} finally {
			// The file is deleted even when the import throws. If the export itself throws, this
			// block is never reached.
			file.delete();
		}
	}

	
	public static void copyTemplate(final long companyId, final Group group, final String templateName) throws Exception {
		if (StringUtils.isNotBlank(templateName)) {
			final long templateId = getLayoutSetPrototypeByName(companyId, templateName);
			// A blank name or an unknown template (id 0) is skipped silently. The two calls then
			// pass the same template id with both boolean flags false, then both true.
			if (templateId > 0) {
				SitesUtil.updateLayoutSetPrototypesLinks(group, templateId, 0, false, false);
				SitesUtil.updateLayoutSetPrototypesLinks(group, templateId, 0, true, true);
			}
		}
	}
}
