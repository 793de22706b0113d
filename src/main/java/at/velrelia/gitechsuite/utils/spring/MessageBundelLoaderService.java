package at.velrelia.gitechsuite.utils.spring;

import java.io.IOException;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.core.io.Resource;

/**
 * Bean used to load several configured message sources into one
 * MessageSourceService.
 * 
 * 
 */
public class MessageBundelLoaderService extends
	ReloadableResourceBundleMessageSource {

    private String classPathWildcard;

    @Autowired
    private ApplicationContext ctx;

    /**
     * Searches for all properties files using the given wildcard and loads them
     * into the message source service.
     */
    @PostConstruct
    public void setup() {
	Resource[] resources;
	try {
	    resources = ctx.getResources(this.classPathWildcard);
	    String[] fileNames = new String[resources.length];
	    for (int i = 0; i < resources.length; i++) {
		// Basenames must not include the extension, because the message source appends locale
		// suffixes and ".properties" itself.
		fileNames[i] = resources[i].getURL().toString()
			.replaceAll("\\.properties$", "");
	    }

	    // Replaces any basenames configured before.
	    super.setBasenames(fileNames);
	} catch (IOException e) {
	    // On failure no basenames are set, and the bean resolves no messages.
	    e.printStackTrace();
	}
    }

    public void setClassPathWildcard(final String classPathWildcard) {
	this.classPathWildcard = classPathWildcard;
    }

    public String getClassPathWildcard() {
	return classPathWildcard;
    }
}
