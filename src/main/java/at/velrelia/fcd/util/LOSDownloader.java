/*
 * Holds a SegmentsDAO, the last sync date and an SSL context for fetching LOS values from the
 * backend; getLOS only logs the stored sync date, and store passes a list of values to the DAO's
 * storeLOS.
 */
package at.velrelia.fcd.util;

import android.content.SharedPreferences;
import android.util.Log;

import at.mirofen.traffic_server.api.los.model.ILosValueDTO;
import at.velrelia.fcd.dao.SegmentsDAO;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLContext;

/**
 * Downloads LOS values from Backend.
 */
public class LOSDownloader
{

	private static final String TAG = "LogValueDownloader";
	private SSLContext context;
	private SegmentsDAO dao;
	public final static String LAST_VALUE = "LAST_VALUE";
	private java.util.Date lastSynched;
	public final static String LAST = "LAST";

	/**
	 * Every argument is kept as given; lastSynched appears in the log message of getLOS.
	 */
	public LOSDownloader(SegmentsDAO db, Date lastSynched, SSLContext context) {
		this.dao = db;
		this.lastSynched = lastSynched;
		this.context = context;

	}


	public void getLOS(SharedPreferences prefs) throws IOException
	{
		Log.i(TAG, "Connect to Backend for LOS Values with timestamp " + lastSynched);
	}

	private void store(List<ILosValueDTO> losValuesDTOList)  {
		dao.storeLOS(losValuesDTOList);
	}

}
