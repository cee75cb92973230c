/*
 * Stand-in for the Liferay portal: a portal interface (a service or a utility) answered by a
 * small plain object that holds only the members this library calls, each under the same name and
 * parameters. Any other member throws UnsupportedOperationException.
 */
package ru.briledex.stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class Forward implements InvocationHandler {

	private final Class<?> type;

	private final Object target;

	private Forward(Class<?> type, Object target) {
		this.type = type;
		this.target = target;
	}

	public static <T> T to(Class<T> type, Object target) {
		return type.cast(Proxy.newProxyInstance(
			Forward.class.getClassLoader(), new Class<?>[] {type}, new Forward(type, target)));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getDeclaringClass() == Object.class) {
			if (method.getName().equals("equals")) {
				return proxy == args[0];
			}
			return method.getName().equals("hashCode")
				? System.identityHashCode(proxy) : "stand-in of " + type.getName();
		}
		Method own;
		try {
			own = target.getClass().getMethod(method.getName(), method.getParameterTypes());
		}
		catch (NoSuchMethodException e) {
			throw new UnsupportedOperationException(
				type.getSimpleName() + "." + method.getName() + " is not in the portal stand-in");
		}
		try {
			return own.invoke(target, args);
		}
		catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
