/*
 * Maps each request-parameter class to the service instance that handles it, so a caller can find
 * the service for the args it holds. The static block registers the built-in services before any
 * lookup, then constructs ServiceBootstrap. Later entries can be added with an explicit parameter
 * class, or by letting findServiceClass locate that class by reflection.
 */
package com.bralevex.tcbox.client.service;

import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.client.service.request.ServiceBootstrap;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 服务映射注册表
 */
public final class ServiceRegistry {

	private static final String tag = com.bralevex.tcbox.taxdevice.protocol.api.ServiceRegistry.class.getSimpleName();

	/**
	 * Keys match by exact class: getService returns null for an unregistered class or a subclass
	 * of a registered one, and registering the same class again replaces the earlier service.
	 */
	private static final Map<Class, RequestService> services = new HashMap<>();

	static {
		registerService(InvoiceTitleRequest.ScanArgs.class, new InvoiceTitleRequest());


        registerService(RegistrationRequest.RegistrationArgs.class, new RegistrationRequest());

		registerService(UserRegInfoRequest.DiskInfoArgs.class, new UserRegInfoRequest());
		registerService(ReportAddressRequest.EmptyArgs.class, new ReportAddressRequest());
        registerService(TaxCodeRequest.TaxCodeArgs.class, new TaxCodeRequest());

		new ServiceBootstrap();
	}

	public static void registerService(Class paramsType, RequestService service) {
		services.put(paramsType, service);
	}

	public static void registerService(RequestService service) {
		final Class paramsType = findServiceClass(service.getClass(), RequestService.RequestParams.class);

		if (paramsType == null) {
			Logger.e(tag, "No found " + RequestService.RequestParams.class + " by \n" + service.getClass());
		} else {
			registerService(paramsType, service);
		}
	}

	public static RequestService getService(Class paramsClass) {
		return services.get(paramsClass);
	}

	/**
	 * Returns the first nested type, or with an interface target also a directly implemented
	 * interface, that either is a supertype of the target, declares or exposes such a supertype,
	 * or has a superclass where the search succeeds. Failing that, it returns serviceClass when
	 * its superclass is a supertype of the target. E.g. for PipelineRequest, Params lists
	 * RequestParams among its interfaces, so Params is returned. A null class, as reached past
	 * Object, ends the recursion with null.
	 */
	private static Class findServiceClass(Class<?> serviceClass, Class<?> paramsClass) {
		if (serviceClass == null || paramsClass == null) {
			return null;
		}

		Class[] innerClasses = serviceClass.getDeclaredClasses();
		if (paramsClass.isInterface()) {
			Class<?>[] superInterfaces = serviceClass.getInterfaces();
			innerClasses = (Class[]) concatArrays(innerClasses, superInterfaces);
		}

		for (Class<?> inner : innerClasses) {
			if (inner.isAssignableFrom(paramsClass)) {
				return inner;
			}

			Class[] innerInterfaces;
			if (paramsClass.isInterface()) {
				innerInterfaces = inner.getInterfaces();
			} else {
				innerInterfaces = inner.getClasses();
			}

			for (Class<?> inner2 : innerInterfaces) {
				if (inner2.isAssignableFrom(paramsClass)) {
					return inner;
				}
			}

			if (findServiceClass(inner.getSuperclass(), paramsClass) != null) {
				return inner;
			}
		}

		Class sup = serviceClass.getSuperclass();
		if (sup != null && sup != Object.class && sup.isAssignableFrom(paramsClass)) {
			return serviceClass;
		}
		return null;
	}

	private static <T> T[] concatArrays(T[] fst, T[] snd) {
		T[] result = Arrays.copyOf(fst, fst.length + snd.length);
		System.arraycopy(snd, 0, result, fst.length, snd.length);
		return result;
	}
}
