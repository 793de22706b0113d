/*
 * Deprecated; declares a named project whose members are an IUser Set, with single add and remove
 * methods.
 */
package at.velrelia.gitechsuite.model.usrmgr;

import java.util.Set;

@Deprecated
public interface IProject {

	public String getProjectName();
	public void setProjectName(String projectName);
	
	public Set<IUser> getUsers();
	public void setUsers(Set<IUser> users);
	public void addUser(IUser user);
	public void removeUser(IUser user);
	
}
