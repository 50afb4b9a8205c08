/*
 * Publishes one ConnectionFactory as an IConnectioinFactory OSGi service while the bundle runs,
 * and withdraws it on stop. The bundle context sits in a static field so that ConnectionFactory
 * can reach the service registry through getContext().
 */
package org.lanlavia.sbundle.persistence.jdbcconnectionfactory.impl;

import org.chuniter.core.kernel.api.dao.IConnectioinFactory;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {
	private static BundleContext context;

	static BundleContext getContext() {
		return context;
	}

	private ServiceRegistration serviceRegistration = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext bundleContext) throws Exception {
		// Must be set before registering, because the registration below reads this static field.
		Activator.context = bundleContext;

		IConnectioinFactory connectionFactory = new ConnectionFactory();
		serviceRegistration = context.registerService(IConnectioinFactory.class.getName(), connectionFactory, null);
		System.out.println("启动连接池工厂类组件完毕。");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		Activator.context = null;
		// Skipped when start failed before the service was registered.
		if (serviceRegistration != null)
			serviceRegistration.unregister();
		System.out.println("停止连接池工厂类组件完毕。");
	}

}
