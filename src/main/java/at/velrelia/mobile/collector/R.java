package at.velrelia.mobile.collector;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020021;
    }
    public static final class raw {
        public static final int mdb=0x7f050004;
        public static final int measurements=0x7f050005;
    }
    public static final class string {
        public static final int gps_not_available=0x7f060022;
        /**
         * Ausgabe Log: Accel
         */
        public static final int log_accel=0x7f060018;
        /**
         * Ausgabe Log: AccelLin
         */
        public static final int log_accelLin=0x7f060019;
        /**
         * Ausgabe Log: AmbTemp
         */
        public static final int log_ambTemp=0x7f06001a;
        /**
         * Ausgabe Log: Battery
         */
        public static final int log_battery=0x7f060016;
        public static final int log_compressed=0x7f060013;
        /**
         * Ausgabe Log: Daten übertragen
         */
        public static final int log_data_sent=0x7f060014;
        /**
         * Ausgabe Log: Gravity
         */
        public static final int log_gravity=0x7f06001e;
        /**
         * Ausgabe Log: Gyro
         */
        public static final int log_gyro=0x7f06001f;
        /**
         * Ausgabe Log: Illum
         */
        public static final int log_illum=0x7f06001b;
        /**
         * Ausgabe Log: MFS
         */
        public static final int log_mfs=0x7f060017;
        /**
         * Ausgabe Log: Neue Position
         */
        public static final int log_new_location=0x7f060012;
        /**
         * Ausgabe Log: Pressure
         */
        public static final int log_pressure=0x7f06001c;
        /**
         * Ausgabe Log: Proximity
         */
        public static final int log_proximity=0x7f060021;
        /**
         * Ausgabe Log: RelHum
         */
        public static final int log_relHum=0x7f06001d;
        /**
         * Ausgabe Log: rot_vector
         */
        public static final int log_rot_vector=0x7f060020;
        /**
         * Ausgabe Log: Anzahl Satelliten
         */
        public static final int log_satellite=0x7f060015;
        /**
         * Notification Service started
         */
        public static final int service_notification_collecting_started=0x7f060010;
        public static final int service_notification_configure_service=0x7f060011;
        /**
         * WLAN ausgeschaltet
         */
        public static final int wifi_disabled=0x7f060023;
        /**
         * WLAN eingeschaltet
         */
        public static final int wifi_enabled=0x7f060024;
    }
    public static final class style {
        public static final int AppTheme=0x7f080001;
    }
}
