/*
 * Deprecated; pairs a username and an IAuthority with a map configuration that is held only as its
 * long id.
 */
package at.velrelia.gitechsuite.model.usrmgr;

@Deprecated
public interface IAuthorityCompositeKey 
{
	public String getUsername();
	public void setUsername(String username);
	
	public IAuthority getAuthority();
	public void setAuthority(IAuthority authority);

	public long getMapConfiguration();
	public void setMapConfiguration(long mapConfiguration);

}
