// Stand-in for the unpublished kernel API.
package org.chuniter.core.kernel.api.dao;

public interface IConnectionCreator {
	IConnectionHandler getConnection();
}
