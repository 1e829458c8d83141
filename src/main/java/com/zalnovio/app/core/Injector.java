/*
 * Process-wide registry keyed by interface class. A registration holds either a ready instance, or
 * an implementation class with a singleton flag and an optional constructor argument. inject
 * builds the object reflectively on demand and, for singletons, stores it in the registration so
 * later calls get the same object. Every public method is synchronized on the single instance, so
 * registration and lazy creation cannot interleave.
 */
package com.zalnovio.app.core;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * Service locator: maps an interface to its implementation. Implementations have private constructors, taking
 * either nothing or the registered constructor argument (the application context); they are created on the first
 * {@link #inject} call.
 */
public class Injector {

	private static final Injector sInstance = new Injector();

	private final HashMap<Class<?>, Registration> mRegistrations = new HashMap<Class<?>, Registration>();

	private Injector() {
	}

	public static Injector getInstance() {
		return sInstance;
	}

	public synchronized <T> void registerInjection(Class<T> iface, Class<? extends T> impl, boolean singleton, Object ctorArg) {
		Registration registration = new Registration();
		registration.mImplClass = impl;
		registration.mSingleton = singleton;
		registration.mCtorArg = ctorArg;
		// Registering the same interface again replaces the earlier registration, including any
		// instance it had already created.
		mRegistrations.put(iface, registration);
	}

	public synchronized <T> void registerInjection(Class<T> iface, T instance) {
		Registration registration = new Registration();
		registration.mSingleton = true;
		registration.mInstance = instance;
		mRegistrations.put(iface, registration);
	}

	/**
	 * @return the implementation registered for the interface, or null if there is none
	 */
	public synchronized <T> T inject(Class<T> iface) {
		Registration registration = mRegistrations.get(iface);
		if (registration == null) {
			return null;
		}
		// mInstance is set either at registration or after the first creation of a singleton.
		if (registration.mInstance != null) {
			return iface.cast(registration.mInstance);
		}
		Object instance = create(registration);
		// Non-singletons get a fresh object on every call.
		if (registration.mSingleton) {
			registration.mInstance = instance;
		}
		return iface.cast(instance);
	}

	private static Object create(Registration registration) {
		try {
			for (Constructor<?> ctor : registration.mImplClass.getDeclaredConstructors()) {
				Class<?>[] params = ctor.getParameterTypes();
				// With no argument, only a no-argument constructor matches. With an argument, a
				// one-parameter constructor matches if its type accepts the argument, e.g. a
				// Context parameter for the application context. The first match in declared order
				// is used.
				boolean matches = registration.mCtorArg == null ? params.length == 0
						: params.length == 1 && params[0].isInstance(registration.mCtorArg);
				if (matches) {
					// Needed because implementations declare private constructors.
					ctor.setAccessible(true);
					return registration.mCtorArg == null ? ctor.newInstance() : ctor.newInstance(registration.mCtorArg);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create " + registration.mImplClass.getName(), e);
		}
		// Reached when no declared constructor matched the registration.
		throw new IllegalStateException("No matching constructor in " + registration.mImplClass.getName());
	}

	private static class Registration {
		private Class<?> mImplClass;
		private boolean mSingleton;
		private Object mCtorArg;
		private Object mInstance;
	}
}
