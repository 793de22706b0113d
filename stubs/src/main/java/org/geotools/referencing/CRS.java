/*
 * Stand-in for GeoTools' org.geotools.referencing.CRS (GeoTools is not served): decodes EPSG codes
 * and reprojects between them with proj4j and proj4j-epsg.
 */
package org.geotools.referencing;

import java.util.Collection;
import java.util.Set;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.Proj4jException;
import org.locationtech.proj4j.ProjCoordinate;
import org.opengis.geometry.DirectPosition;
import org.opengis.metadata.extent.Extent;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.ReferenceIdentifier;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.cs.CoordinateSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.Matrix;
import org.opengis.referencing.operation.TransformException;
import org.opengis.util.GenericName;
import org.opengis.util.InternationalString;

public final class CRS {

	private static final CRSFactory CRS_FACTORY = new CRSFactory();
	private static final CoordinateTransformFactory TRANSFORM_FACTORY = new CoordinateTransformFactory();

	private CRS() {
	}

	/**
	 * Geographic systems decoded here take latitude first, as EPSG defines their axes.
	 */
	public static CoordinateReferenceSystem decode(String code) throws FactoryException {
		return decode(code, false);
	}

	/**
	 * @param code e.g. "EPSG:31258"
	 * @param longitudeFirst x is longitude and y latitude in geographic systems; else the reverse
	 */
	public static CoordinateReferenceSystem decode(String code, boolean longitudeFirst) throws FactoryException {
		try {
			return new Proj4CRS(code, CRS_FACTORY.createFromName(code), longitudeFirst);
		} catch (Proj4jException e) {
			// An unknown code gives a plain FactoryException in this stub, where GeoTools throws
			// its subclass NoSuchAuthorityCodeException.
			throw new FactoryException("unknown coordinate reference system " + code, e);
		}
	}

	public static MathTransform findMathTransform(CoordinateReferenceSystem source, CoordinateReferenceSystem target) throws FactoryException {
		// Only systems made by decode work in this stub; any other system fails the cast with a
		// ClassCastException. GeoTools takes any system, and gives an identity transform when the
		// two are equal.
		return new Proj4Transform((Proj4CRS) source, (Proj4CRS) target);
	}

	/**
	 * A decoded system: the proj4j system and its axis order.
	 */
	static final class Proj4CRS implements CoordinateReferenceSystem {

		final String code;
		final org.locationtech.proj4j.CoordinateReferenceSystem crs;
		final boolean latitudeFirst;

		Proj4CRS(String code, org.locationtech.proj4j.CoordinateReferenceSystem crs, boolean longitudeFirst) {
			this.code = code;
			this.crs = crs;
			this.latitudeFirst = !longitudeFirst && crs.isGeographic();
		}

		/**
		 * getCoordinateSystem, getName and getIdentifiers give null in this stub. A system decoded
		 * from an EPSG code in GeoTools gives its coordinate system, its name and its EPSG
		 * identifier.
		 */
		@Override
		public CoordinateSystem getCoordinateSystem() {
			return null;
		}

		@Override
		public Extent getDomainOfValidity() {
			return null;
		}

		@Override
		public InternationalString getScope() {
			return null;
		}

		@Override
		public ReferenceIdentifier getName() {
			return null;
		}

		@Override
		public Collection<GenericName> getAlias() {
			return null;
		}

		@Override
		public Set<ReferenceIdentifier> getIdentifiers() {
			return null;
		}

		@Override
		public InternationalString getRemarks() {
			return null;
		}

		@Override
		public String toWKT() {
			throw new UnsupportedOperationException();
		}

	}

	/**
	 * Transforms 2D points between two decoded systems; only the double array form is supported.
	 */
	public static final class Proj4Transform implements MathTransform {

		private final Proj4CRS source;
		private final Proj4CRS target;
		private final CoordinateTransform transform;

		Proj4Transform(Proj4CRS source, Proj4CRS target) {
			this.source = source;
			this.target = target;
			this.transform = TRANSFORM_FACTORY.createTransform(source.crs, target.crs);
		}

		/**
		 * @return the EPSG number of the target system, 0 for another code
		 */
		public int getTargetSRID() {
			return target.code.toUpperCase().startsWith("EPSG:") ? Integer.parseInt(target.code.substring(5)) : 0;
		}

		@Override
		public void transform(double[] src, int srcOff, double[] dst, int dstOff, int numPts) throws TransformException {
			ProjCoordinate out = new ProjCoordinate();
			for (int i = 0; i < numPts; i++) {
				int s = srcOff + 2 * i;
				int d = dstOff + 2 * i;
				ProjCoordinate in = source.latitudeFirst ? new ProjCoordinate(src[s + 1], src[s]) : new ProjCoordinate(src[s], src[s + 1]);
				try {
					transform.transform(in, out);
				} catch (Proj4jException e) {
					throw new TransformException("could not transform " + in, e);
				}
				dst[d] = target.latitudeFirst ? out.y : out.x;
				dst[d + 1] = target.latitudeFirst ? out.x : out.y;
			}
		}

		@Override
		public int getSourceDimensions() {
			return 2;
		}

		@Override
		public int getTargetDimensions() {
			return 2;
		}

		@Override
		public DirectPosition transform(DirectPosition ptSrc, DirectPosition ptDst) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void transform(float[] src, int srcOff, float[] dst, int dstOff, int numPts) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void transform(float[] src, int srcOff, double[] dst, int dstOff, int numPts) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void transform(double[] src, int srcOff, float[] dst, int dstOff, int numPts) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Matrix derivative(DirectPosition point) {
			throw new UnsupportedOperationException();
		}

		@Override
		public MathTransform inverse() {
			return new Proj4Transform(target, source);
		}

		@Override
		public boolean isIdentity() {
			// This stub always answers false, even between two decodes of the same code, unlike
			// the identity transform GeoTools gives between equal systems, which answers true.
			return false;
		}

		@Override
		public String toWKT() {
			throw new UnsupportedOperationException();
		}

	}

}
