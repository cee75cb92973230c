package ru.briledex.util;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;

import java.util.HashMap;
import java.util.Map;

import javax.portlet.PortletRequest;
import javax.portlet.filter.PortletRequestWrapper;

public class RequestWrapper extends PortletRequestWrapper implements PortletRequest {

	/**
	 * Log.
	 */
	private static final Log log = LogFactoryUtil.getLog(RequestWrapper.class);
	
	/**
	 * Local request parameters.
	 */
	private Map<String, String> localParams = new HashMap<String, String>();

	public RequestWrapper(PortletRequest request) {
		
		super(request);
	}

	/**
	 * Первоначально пытаем вернуть значение локальных параметров запроса.
	 * Если значение параметра не найдено в локальных параметрах запроса, 
	 * пытаемся получить параметр исходным методом.
	 */
	@Override
	public String getParameter(String name) {
		
		// containsKey is used, so a parameter set to null hides the original value and returns
		// null.
		if (localParams.containsKey(name)) {
			
			String localRequestParam = localParams.get(name);
			log.debug(String.format("Retrieve request parameter [%s] from local request parameters map [%s]", name, localRequestParam));
			return localRequestParam;
		}
		
		return super.getParameter(name);
	}
	
	/**
	 * Позволяет добавить локальные параметры запроса
	 * @param name - имя параметра
	 * @param value - значение параметра
	 */
	public void setParameter (String name, String value) {
		
		// A later call for the same name replaces the earlier value.
		localParams.put(name, value);
	}
	
}
