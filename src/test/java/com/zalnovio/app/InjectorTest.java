/*
 * Checks the injector's two registration modes. With true, one instance is built on the first
 * inject, handed the registered argument and returned again on later calls. With false, every
 * inject builds a new instance. A type never registered injects null. ServiceImpl counts its
 * constructions in a static field so the lazy creation can be observed.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.zalnovio.app.core.Injector;

import org.junit.Test;

public class InjectorTest {

	public interface Service {
		Object arg();
	}

	public static class ServiceImpl implements Service {
		/**
		 * Static, so it survives between tests; the test resets it to 0 before registering.
		 */
		static int sCreated;
		private final String mArg;

		/**
		 * Both constructors are private, so the injector has to reach them without public access
		 * for the test to pass.
		 */
		private ServiceImpl() {
			this(null);
		}

		private ServiceImpl(String arg) {
			mArg = arg;
			sCreated++;
		}

		@Override
		public Object arg() {
			return mArg;
		}
	}

	public interface Unregistered {
	}

	@Test
	public void createsThroughThePrivateConstructorOnFirstUse() {
		ServiceImpl.sCreated = 0;
		Injector.getInstance().registerInjection(Service.class, ServiceImpl.class, true, "context");
		assertEquals("created lazily", 0, ServiceImpl.sCreated);
		Service service = Injector.getInstance().inject(Service.class);
		assertSame("context", service.arg());
		assertSame(service, Injector.getInstance().inject(Service.class));

		Injector.getInstance().registerInjection(Service.class, ServiceImpl.class, false, null);
		Service first = Injector.getInstance().inject(Service.class);
		assertNull(first.arg());
		assertNotSame(first, Injector.getInstance().inject(Service.class));

		assertNull(Injector.getInstance().inject(Unregistered.class));
	}
}
