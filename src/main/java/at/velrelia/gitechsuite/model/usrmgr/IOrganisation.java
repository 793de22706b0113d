/*
 * Declares a named organisation whose members are an IUser List rather than a Set, with single add
 * and remove methods beside the bulk setter.
 */
package at.velrelia.gitechsuite.model.usrmgr;

import java.util.List;

public interface IOrganisation {

	public abstract String getOrganisationName();

	public abstract void setOrganisationName(String organisationName);

	public abstract List<IUser> getUsers();

	public abstract void setUsers(List<IUser> users);

	public abstract void addUser(IUser user);

	public abstract void removeUser(IUser user);

}
