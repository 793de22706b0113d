package at.velrelia.mobile.collector.data;

/**
 * Measurement class based on MeasurementAmbTemp.
 * 
 * @see MeasurementAmbTemp
 *
 */
public class MeasurementAmbTempSD extends MeasurementAmbTemp {}
