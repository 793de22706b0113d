package at.velrelia.gitechsuite.model.usrmgr;

/**
 * Interface to implement a Authority object.
 */
public interface IAuthority 
{	
	
	/**
	 * The id is an int, while map configurations and layers use long ids.
	 */
	public int getId();
	
	public void setId(int id);

	public String getAuthority();

	public void setAuthority(String authority);
}
