/*
 * Deprecated; links one username to one IAuthority, without the map configuration id that
 * IAuthorityCompositeKey carries.
 */
package at.velrelia.gitechsuite.model.usrmgr;

@Deprecated
public interface IUserAuthority 
{
	public String getUsername();
	public void setUsername(String username);
	
	public IAuthority getAuthority();
	public void setAuthority(IAuthority authority);
	
}
