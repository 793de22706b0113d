package at.velrelia.mobile.collector.data;

/**
 * Measurement class based on MeasurementPressure.
 * 
 * @see MeasurementPressure
 *
 */
public class MeasurementPressureSD extends MeasurementPressure {

}
