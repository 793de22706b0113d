// Stand-in for mapsforge 0.3's JobTheme (not served): a render theme given by its XML stream.
package org.mapsforge.android.maps.mapgenerator;

import java.io.InputStream;

public interface JobTheme {

	/** Prefix that paths inside the theme are resolved against. */
	String getRelativePathPrefix();

	InputStream getRenderThemeAsStream();
}
