/*
 * Declares a user account as getter and setter pairs: login name, password, enabled and admin
 * flags, login statistics, creation and last-login dates, an owning IOrganisation and a Set of
 * IAuthority grants.
 */
package at.velrelia.gitechsuite.model.usrmgr;

import java.util.Date;
import java.util.Set;

public interface IUser {

	public String getUsername();
	public void setUsername(String username);
	public String getPassword();
	public void setPassword(String password);
	public boolean isEnabled();
	public void setEnabled(boolean enabled);	
	
	public boolean isAdmin();
	public void setAdmin(boolean admin);
	
	public int getAmountOfLogins();
	public void setAmountOfLogins(int amountOfLogins);
	
	public Date getCreated();
	public void setCreated(Date created);
	
	public Date getLastLogin();
	public void setLastLogin(Date lastLogin);
	
	public double getLoginDuration();
	public void setLoginDuration(double loginDuration);
	
	public IOrganisation getOrganisation();
	public void setOrganisation(IOrganisation organisation);
	
	/**
	 * Own authorities are a Set, so each IAuthority appears at most once as judged by equals;
	 * single add and remove methods sit beside the bulk setter.
	 */
	public Set<IAuthority> getOwnAuthorities();
	public void setOwnAuthorities(Set<IAuthority> ownAuthorities);
	public void addOwnAuthority(IAuthority authority);
	public void removeOwnAuthority(IAuthority authority);
}
