/*
 * Supplies the render theme as a classpath resource: getRenderThemeAsStream opens the prefix plus
 * the file name (/fcd/fcd.xml, absolute from the classpath root), and the same prefix is given for
 * resolving relative paths.
 */
package at.velrelia.fcd_android_client.map;

import java.io.InputStream;

import org.mapsforge.android.maps.mapgenerator.JobTheme;

public enum FCDRenderTheme implements JobTheme {
	FCD("/fcd/", "fcd.xml");

	public static final int VERSION = 3;

	private final String absolutePath;
	private final String file;

	private FCDRenderTheme(String absolutePath, String file) {
		this.absolutePath = absolutePath;
		this.file = file;
	}

	@Override
	public String getRelativePathPrefix() {
		return this.absolutePath;
	}

	@Override
	public InputStream getRenderThemeAsStream() {
		return getClass().getResourceAsStream(
				this.absolutePath + this.file);
	}

}
