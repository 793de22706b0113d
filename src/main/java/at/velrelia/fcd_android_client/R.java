package at.velrelia.fcd_android_client;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
        public static final int button_width=0x7f070003;
        public static final int widget_margin=0x7f070002;
    }
    public static final class drawable {
        public static final int appwidget_bg=0x7f020000;
        public static final int appwidget_bg_clickable=0x7f020001;
        public static final int appwidget_bg_focused=0x7f020002;
        public static final int appwidget_bg_pressed=0x7f020003;
        public static final int appwidget_button_center=0x7f020004;
        public static final int appwidget_button_left=0x7f020005;
        public static final int appwidget_button_right=0x7f020006;
        public static final int appwidget_dark_bg=0x7f020007;
        public static final int appwidget_dark_bg_clickable=0x7f020008;
        public static final int appwidget_dark_bg_focused=0x7f020009;
        public static final int appwidget_dark_bg_pressed=0x7f02000a;
        public static final int appwidget_inner_focused_c=0x7f02000b;
        public static final int appwidget_inner_focused_l=0x7f02000c;
        public static final int appwidget_inner_focused_r=0x7f02000d;
        public static final int appwidget_inner_pressed_c=0x7f02000e;
        public static final int appwidget_inner_pressed_l=0x7f02000f;
        public static final int appwidget_inner_pressed_r=0x7f020010;
        public static final int background_plane=0x7f020011;
        public static final int banner_app=0x7f020012;
        public static final int directionmarker=0x7f020013;
        public static final int directionmarker1=0x7f020014;
        public static final int directionmarker2=0x7f020015;
        public static final int directionmarker3=0x7f020016;
        public static final int directionmarker4=0x7f020017;
        public static final int fcd_auto_hinten_1=0x7f020018;
        public static final int fcd_auto_hinten_2=0x7f020019;
        public static final int fcd_auto_hinten_3=0x7f02001a;
        public static final int fcd_auto_hinten_ohne=0x7f02001b;
        public static final int ic_2d=0x7f02001c;
        public static final int ic_3d=0x7f02001d;
        public static final int ic_compass=0x7f02001e;
        public static final int ic_compass_neg=0x7f02001f;
        public static final int ic_demo=0x7f020020;
        public static final int ic_launcher=0x7f020021;
        public static final int ic_no_data=0x7f020022;
        public static final int ic_no_transmission=0x7f020023;
        public static final int ic_pos=0x7f020024;
        public static final int ic_pos_neg=0x7f020025;
        public static final int ic_time=0x7f020026;
        public static final int ic_time_map=0x7f020027;
        public static final int ic_time_neg=0x7f020028;
        public static final int ic_transmission=0x7f020029;
        public static final int ic_transmission_1=0x7f02002a;
        public static final int ic_transmission_2=0x7f02002b;
        public static final int ic_transmission_3=0x7f02002c;
        public static final int icon=0x7f02002d;
        public static final int icon_fcd_car=0x7f02002e;
        public static final int icon_fcd_car_1=0x7f02002f;
        public static final int icon_fcd_car_2=0x7f020030;
        public static final int icon_fcd_car_3=0x7f020031;
        public static final int icon_fcd_car_oben=0x7f020032;
        public static final int icon_fcd_car_oben_1=0x7f020033;
        public static final int icon_fcd_car_oben_2=0x7f020034;
        public static final int icon_fcd_car_oben_3=0x7f020035;
        public static final int mirofen_logo=0x7f020036;
        public static final int line=0x7f020037;
        public static final int logo_empty=0x7f020038;
        public static final int olmarker=0x7f020039;
        public static final int plainmarker=0x7f02003a;
        public static final int point=0x7f02003b;
        public static final int sky_small=0x7f02003c;
        public static final int splash_bg=0x7f02003d;
        public static final int vao=0x7f02003e;
        public static final int widget_preview_dark=0x7f02003f;
        public static final int widget_preview_light=0x7f020040;
    }
    public static final class id {
        public static final int action_settings=0x7f0b0014;
        public static final int actionview_background=0x7f0b0000;
        public static final int actionview_fg=0x7f0b0001;
        public static final int appsettingsfragment=0x7f0b0003;
        public static final int banner=0x7f0b000c;
        public static final int button_conditions=0x7f0b0006;
        public static final int checkbox_autostart=0x7f0b0005;
        public static final int dlStatus=0x7f0b0009;
        public static final int enable_service=0x7f0b0011;
        public static final int ic_transmission=0x7f0b0013;
        public static final int info=0x7f0b0010;
        public static final int logo=0x7f0b000d;
        public static final int main_splash_container=0x7f0b000b;
        public static final int mapLayout=0x7f0b0008;
        public static final int mapParent=0x7f0b0007;
        public static final int mapfragment=0x7f0b0002;
        public static final int progress_bar=0x7f0b000f;
        public static final int show_app=0x7f0b0012;
        public static final int splash_label=0x7f0b000e;
        public static final int textView_disclosuretext=0x7f0b0004;
        public static final int toggleButtonFCD=0x7f0b000a;
        public static final int menu_impressum = 0x7f0b0015;
        public static final int menu_settings = 0x7f0b0016;
        public static final int menu_compass = 0x7f0b0017;
        public static final int menu_location = 0x7f0b0018;
        public static final int menu_tilt = 0x7f0b0019;
        public static final int menu_traffic = 0x7f0b001a;
    }
    
    
    public static final class integer {
    	public static final int title_size_traffic = 0x7f090000;
    	public static final int text_size_traffic = 0x7f090001;
    }
    
    public static final class layout {
        public static final int actionview_compass=0x7f030000;
        public static final int actionview_location=0x7f030001;
        public static final int actionview_tilt=0x7f030002;
        public static final int actionview_traffic=0x7f030003;

        public static final int activity_fcd=0x7f030004;
        public static final int activity_pref=0x7f030005;
        public static final int dialog_disclosure=0x7f030006;
        public static final int fragment_map=0x7f030007;        
        public static final int main=0x7f030008;
        public static final int splash_layout=0x7f030009;
        public static final int widget=0x7f03000a;
    }
    public static final class menu {
        public static final int fcd=0x7f0a0000;
        public static final int main=0x7f0a0001;
        public static final int map=0x7f0a0002;
    }
    public static final class raw {
        public static final int delaymsg=0x7f050000;
        public static final int fcd_auto=0x7f050001;
        public static final int intermediate=0x7f050002;
        public static final int its_austriawest=0x7f050003;
        public static final int mdb=0x7f050004;
        public static final int measurements=0x7f050005;
        public static final int mobile_editor=0x7f050006;
        public static final int mobile_editor_spatialite=0x7f050007;
        public static final int notification=0x7f050008;
        public static final int osm_schema_definition=0x7f050009;
        public static final int osm_validation_schema=0x7f05000a;
        public static final int schema=0x7f05000b;
        public static final int srfgrendertheme=0x7f05000c;
        public static final int test=0x7f05000d;
    }
    public static final class string {
        public static final int action_settings=0x7f06000e;
        public static final int agree=0x7f060033;
        public static final int app_name=0x7f060001;
        public static final int check_position=0x7f060037;
        public static final int checkbox_autostart_text=0x7f060032;
        public static final int checking_local_data=0x7f060036;
        public static final int conditionsofparticipation=0x7f060055;
        public static final int demo_mode=0x7f06002e;
        public static final int disagree=0x7f060034;
        public static final int disclosure=0x7f060031;
        public static final int disclosure_message=0x7f060054;
        public static final int download_data=0x7f060039;
        public static final int download_map=0x7f06003b;
        public static final int download_map_alert=0x7f06003c;
        public static final int download_map_alert_message=0x7f060056;
        public static final int download_map_data_alert_message=0x7f060057;
        public static final int download_segments=0x7f06003a;
        public static final int exit=0x7f06003e;
        public static final int geocoder_not_present=0x7f06003d;
        public static final int gps_button_activate=0x7f060042;
        public static final int gps_needed_header=0x7f060040;
        public static final int gps_needed_text=0x7f060041;
        public static final int gps_not_available=0x7f060022;
        public static final int hello=0x7f060000;
        public static final int hello_world=0x7f06000f;
        public static final int invalid_key=0x7f06000c;
        public static final int km_h=0x7f06003f;
        public static final int lib_name=0x7f060002;
        public static final int location_info_demo=0x7f060043;
        public static final int location_not_salzburg=0x7f060058;
        public static final int location_not_salzburg_message=0x7f060059;
        public static final int log_accel=0x7f060018;
        public static final int log_accelLin=0x7f060019;
        public static final int log_ambTemp=0x7f06001a;
        public static final int log_battery=0x7f060016;
        public static final int log_compressed=0x7f060013;
        public static final int log_data_sent=0x7f060014;
        public static final int log_gravity=0x7f06001e;
        public static final int log_gyro=0x7f06001f;
        public static final int log_illum=0x7f06001b;
        public static final int log_mfs=0x7f060017;
        public static final int log_new_location=0x7f060012;
        public static final int log_pressure=0x7f06001c;
        public static final int log_proximity=0x7f060021;
        public static final int log_relHum=0x7f06001d;
        public static final int log_rot_vector=0x7f060020;
        public static final int log_satellite=0x7f060015;
        public static final int map_download_warning_text=0x7f060050;
        public static final int map_download_warning_title=0x7f060051;
        public static final int mapsforge_filenotfound=0x7f060030;
        public static final int menu_compass=0x7f06002a;
        public static final int menu_conditionsofparticipation=0x7f060027;
        public static final int menu_impressum=0x7f060028;
        public static final int menu_location=0x7f06002b;
        public static final int menu_settings = 0x7f06004f;
        public static final int menu_start=0x7f060029;
        public static final int menu_tilt=0x7f06002c;
        public static final int menu_traffic=0x7f06002d;
        public static final int network_info=0x7f060044;
        public static final int no_current_data=0x7f060047;
        public static final int no_data=0x7f060045;
        public static final int not_checked=0x7f060007;
        public static final int not_set=0x7f060006;
        public static final int notification_message_active=0x7f060025;
        public static final int notification_message_inactive=0x7f060026;
        public static final int offline_mode=0x7f06002f;
        public static final int optional_not_set=0x7f06000b;
        public static final int optional_own_value=0x7f060009;
        public static final int optional_wrong_type=0x7f06000a;
        public static final int optional_wrong_value=0x7f060008;
        public static final int overrides_implied=0x7f06000d;
        public static final int own_value=0x7f060004;
        public static final int prefCategoryTraffic=0x7f060048;
        public static final int pref_PlaySound=0x7f060049;
        public static final int pref_PlaySoundSummary=0x7f06004a;
        public static final int pref_PlaySoundWhenClicked=0x7f06004b;
        public static final int pref_PlaySoundWhenClickedSummary=0x7f06004c;
        public static final int pref_min_time_title=0x7f06004d;
        public static final int pref_min_time_summary=0x7f06004e;
        public static final int segments_download_warning_text=0x7f060052;
        public static final int segments_download_warning_title=0x7f060053;
        public static final int server_not_reachable=0x7f060046;
        public static final int service_notification_collecting_started=0x7f060010;
        public static final int service_notification_configure_service=0x7f060011;
        public static final int start_app=0x7f060038;
        public static final int view_conditions=0x7f060035;
        public static final int wifi_disabled=0x7f060023;
        public static final int wifi_enabled=0x7f060024;
        public static final int wrong_type=0x7f060005;
        public static final int wrong_value=0x7f060003;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;

        public static final int MyActionBarStyle=0x7f080002;
		public static final int MyTitleTextStyle = 0x7f080003;
		public static final int MySubTitleTextStyle = 0x7f080004;
    }
    public static final class xml {
        public static final int fcdwidget=0x7f040000;
        public static final int preferences_app=0x7f040001;
    }
}
