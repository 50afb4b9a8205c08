/*
 * Starts an embedded Felix OSGi framework before each test, installs and starts the built
 * connection-factory bundle, then registers fake IConnectionCreator services tagged with a dbType
 * property. Each test checks which handler the bundle's IConnectioinFactory service returns and
 * that the bundle holds no creator services afterwards.
 */
package org.lanlavia.sbundle.persistence.jdbcconnectionfactory.impl;

import static org.junit.Assert.*;

import java.util.Hashtable;

import org.apache.felix.framework.FrameworkFactory;
import org.chuniter.core.kernel.api.dao.IConnectioinFactory;
import org.chuniter.core.kernel.api.dao.IConnectionCreator;
import org.chuniter.core.kernel.api.dao.IConnectionHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;

public class ConnectionFactoryIT {
	private Framework framework;
	private BundleContext context;
	private Bundle bundle;

	@Before
	public void start() throws Exception {
		Hashtable<String, String> config = new Hashtable<>();
		config.put("org.osgi.framework.storage", "target/felix-test");
		config.put("org.osgi.framework.storage.clean", "onFirstInit");
		// The system bundle exports the API package, so the installed bundle and this test use the
		// same interface classes.
		config.put("org.osgi.framework.system.packages.extra", "org.chuniter.core.kernel.api.dao");
		framework = new FrameworkFactory().newFramework(config);
		framework.start();
		context = framework.getBundleContext();
		// The path is relative to the working directory, so the jar must already be built.
		bundle = context.installBundle("file:target/jdbcconnectionfactory-1.0.jar");
		bundle.start();
	}

	@After
	public void stop() throws Exception {
		framework.stop();
		// A wait of 0 has no timeout, so the framework is fully stopped before the next test
		// starts one on the same storage.
		framework.waitForStop(0);
	}

	/**
	 * Returns the one handler the creator always hands out, so tests can compare by identity with
	 * assertSame.
	 */
	private IConnectionHandler register(String dbType) {
		IConnectionHandler handler = new IConnectionHandler() {
		};
		register(dbType, () -> handler);
		return handler;
	}

	private void register(String dbType, IConnectionCreator creator) {
		Hashtable<String, String> props = new Hashtable<>();
		props.put("dbType", dbType);
		context.registerService(IConnectionCreator.class, creator, props);
	}

	private IConnectioinFactory factory() {
		return context.getService(context.getServiceReference(IConnectioinFactory.class));
	}

	@Test
	public void startRegistersFactoryAndStopWithdrawsIt() throws Exception {
		assertNotNull(factory());
		bundle.stop();
		assertNull(context.getServiceReference(IConnectioinFactory.class));
	}

	@Test
	public void createConnectionPrefersMysqlElseDefault() {
		IConnectionHandler oracle = register("oracle");
		assertSame(oracle, factory().createConnection());
		IConnectionHandler mysql = register("mysql");
		assertSame(mysql, factory().createConnection());
	}

	@Test
	public void createConnectionReleasesCreators() {
		register("mysql", () -> null);
		assertNull(factory().createConnection());
		// getServicesInUse returns null only when the bundle holds no services, so the factory
		// must release each creator it used.
		assertNull(bundle.getServicesInUse());
	}

	@Test
	public void createConnectionByFilter() {
		IConnectionHandler mysql = register("mysql");
		IConnectionHandler oracle = register("oracle");
		assertSame(oracle, factory().createConnection("(dbType=oracle)"));
		// A filter that matches no creator falls back to mysql, and the malformed filter on the
		// next line yields null instead of throwing.
		assertSame(mysql, factory().createConnection("(dbType=db2)"));
		assertNull(factory().createConnection("(dbType="));
		assertNull(bundle.getServicesInUse());
	}
}
