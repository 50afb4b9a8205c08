// Stand-in for the platform kernel's API, which is not published.
package org.chuniter.core.kernel.api.dao;

public interface IConnectioinFactory {
	IConnectionHandler createConnection();

	IConnectionHandler createConnection(String serviceFilterStr);
}
