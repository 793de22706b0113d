/*
 * Builds the backend URLs from one protocol, host and port, and binds each application package
 * name to one ServiceSettings constant that holds the upload, data, metadata, traffic and map
 * URLs, the user names, a password and two flags. getEnvironment reads the running app's package
 * name from the Context and looks it up in a static map that is filled once when the class loads.
 * The two constants share every endpoint and the password; they differ only in the map file, the
 * user names and showVAO, which only BACKEND_AT turns on.
 */
package at.velrelia.fcd_android_client;

import android.content.Context;

import java.util.HashMap;

/**
 * Settings for the different service endpoints, selected per application package
 *
 */
public class Settings {

    private static final String USER_SBG = "smartphone_api";
    private static final String USER_AT = "smartphone_api_at";
    private static final String PASSWORD = "YOUR_PASSWORD_HERE";
    private static final String PROTOCOL = "https";
    private static final String HOSTNAME = "traffic-backend.example";
    private static final String PORT = "443";
    private static final String GRAPH_PATH = "/v1_0/graph/current/segments/fetchsegments.do";
    private static final String DATA_ENDPOINT = PROTOCOL+"://"+HOSTNAME+":"+PORT+GRAPH_PATH;
    private static final String META_PATH = "/v1_0/graph/current/metadata/";
    private static final String META_ENDPOINT = PROTOCOL+"://"+HOSTNAME+":"+PORT+META_PATH;
    /**
     * Uses its own host and no port, so changing HOSTNAME or PORT leaves this endpoint untouched.
     */
    public static final String COLLECTOR_ENDPOINT = PROTOCOL+"://collector-host.example/fcd-collector-smartphone-server/api/fcd/smartphone/locations";
    /**
     * Uses HOSTNAME but not PORT, unlike the data and metadata endpoints.
     */
    public static final String TRAFFIC_ENDPOINT = PROTOCOL+"://"+HOSTNAME+"/v1_0/delaymsg/current";
    private static final String MAP_SBG = PROTOCOL+"://"+HOSTNAME+"/downloads/smartphone-fcd/salzburg.map";

    private static final String MAP_AT = PROTOCOL+"://"+HOSTNAME+"/downloads/smartphone-fcd/austria.map";
    /**
     * Separate from each constant's debug flag, which isDebug returns and which both constants set
     * to true.
     */
    public static final boolean DEBUG=false;

    /**
     * Keys are application package names.
     */
    private static final HashMap<String,ServiceSettings> settingsMap = new HashMap<String, ServiceSettings>();

    static {
        // map application-id / pkg ->  environment
        settingsMap.put("at.velrelia.fcd_android_client", ServiceSettings.BACKEND_SBG);
        settingsMap.put("at.velrelia.fcd.austria", ServiceSettings.BACKEND_AT);
    }

    /**
     * Lookup the application settings for the current application environment
     * @param context Context to retrieve the application-id
     * @return The service settings for the current build environment
     */
    public static ServiceSettings getEnvironment(Context context) {
        String pkg = context.getApplicationInfo().packageName;
        // HashMap.get yields null for a package not registered above, so callers get null rather
        // than a default environment.
        return settingsMap.get(pkg);
    }

    public enum ServiceSettings {


        /**
         * Arguments follow the constructor order: the download user comes before the upload user,
         * and both receive the same value here.
         */
        BACKEND_AT(COLLECTOR_ENDPOINT, DATA_ENDPOINT, META_ENDPOINT, TRAFFIC_ENDPOINT, MAP_AT,
                USER_AT, USER_AT, PASSWORD, true, true),

        BACKEND_SBG(COLLECTOR_ENDPOINT, DATA_ENDPOINT, META_ENDPOINT,
                TRAFFIC_ENDPOINT, MAP_SBG, USER_SBG, USER_SBG,
                PASSWORD, false,true);

        private String uploadURL;
        private String mapUrl;
        private String metadataURL;
        private String userNameUpload;
        private String userNameDownload;
        private String password;
        private String dataURL;
        private String trafficEndpoint;
        private boolean showVAO;
        private boolean debug;

        /**
         * The map URL is the fifth argument, although it is the first field assigned.
         */
        private ServiceSettings(String uploadURL, String dataURL, String metadataURL, String trafficEndpoint, String mapURL, String userNameDownload, String userNameUpload, String password, boolean showVAO, boolean debug) {
            this.mapUrl = mapURL;
            this.uploadURL = uploadURL;
            this.dataURL = dataURL;
            this.metadataURL = metadataURL;
            this.userNameUpload = userNameUpload;
            this.userNameDownload = userNameDownload;
            this.password = password;
            this.trafficEndpoint = trafficEndpoint;
            this.showVAO = showVAO;
            this.debug = debug;
        }

        public String getUploadURL() {
            return uploadURL;
        }

        public String getMapURL() {
            return mapUrl;
        }

        public String getMetadataURL() {
            return metadataURL;
        }

        public String getUserNameUpload() {
            return userNameUpload;
        }

        public String getUserNameDownload() {
            return userNameDownload;
        }

        public String getPassword() {
            return password;
        }

        public String getDataURL() {
            return dataURL;
        }

        public String getTrafficEndpoint() {
            return trafficEndpoint;
        }

        public boolean isShowVAO() {
            return showVAO;
        }

        public boolean isDebug() {
            return debug;
        }

    }
}
