package at.velrelia.mobile.collector.data;

/**
 * Measurement class based on MeasurementRelHum.
 * 
 * @see MeasurementRelHum
 *
 */
public class MeasurementRelHumSD extends MeasurementRelHum {

}
