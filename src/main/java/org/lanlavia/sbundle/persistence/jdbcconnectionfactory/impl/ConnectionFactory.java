/*
 * Hands out connection handlers by looking up IConnectionCreator services in the OSGi registry
 * through the context that Activator stores, so it works only while that bundle is started. The
 * no-argument method first asks the filtered method for a mysql creator and falls back to any
 * creator if that yields null. Each lookup gets the service, asks it for a connection, then
 * releases it in a finally block.
 */
package org.lanlavia.sbundle.persistence.jdbcconnectionfactory.impl;

import org.chuniter.core.kernel.api.dao.IConnectioinFactory;
import org.chuniter.core.kernel.api.dao.IConnectionCreator;
import org.chuniter.core.kernel.api.dao.IConnectionHandler;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

public class ConnectionFactory implements IConnectioinFactory {

	/**
	 * 获取连接，先按mysql过滤，找不到时使用默认的连接
	 */
	@Override
	public IConnectionHandler createConnection() {
		IConnectionHandler connectionHandler = null;
		try {
			// LDAP filter that matches creators registered with the service property dbType=mysql.
			// 获取特定数据库连接
			connectionHandler = this.createConnection("(dbType=mysql)");
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}

		// 加载默认的连接
		if (connectionHandler == null) {
			// 从OSGi框架中获取对象
			ServiceReference<?> serviceReference = Activator.getContext()
					.getServiceReference(IConnectionCreator.class.getName());

			IConnectionCreator creator = (IConnectionCreator) Activator.getContext().getService(serviceReference);
			connectionHandler = creator.getConnection();
			Activator.getContext().ungetService(serviceReference);
		}
		return connectionHandler;
	}

	/**
	 * 从OSGi框架中过滤获取连接
	 */
	@Override
	public IConnectionHandler createConnection(String serviceFilterStr) {

		IConnectionCreator creator = null;
		try {
			ServiceReference[] serviceReferences = Activator.getContext()
					.getServiceReferences(IConnectionCreator.class.getName(), serviceFilterStr);
			// getServiceReferences returns null, not an empty array, when no service matches the
			// filter, and then the default creator is used instead.
			if (serviceReferences == null || serviceReferences.length <= 0) {
				// 加载默认的连接
				ServiceReference<?> serviceReference = Activator.getContext()
						.getServiceReference(IConnectionCreator.class.getName());
				creator = (IConnectionCreator) Activator.getContext().getService(serviceReference);
				try {
					return creator.getConnection();
				} finally {
					Activator.getContext().ungetService(serviceReference);
				}
			}
			creator = (IConnectionCreator) Activator.getContext().getService(serviceReferences[0]);
			try {
				return creator.getConnection();
			} finally {
				Activator.getContext().ungetService(serviceReferences[0]);
			}
		} catch (InvalidSyntaxException e) {
			e.printStackTrace();
		}
		// Reached only when the filter string is not valid LDAP syntax.
		return null;
	}
}
