package com.renvinor.advancedmap;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int background_plane=0x7f020000;
        public static final int direction_down=0x7f020001;
        public static final int direction_up=0x7f020002;
        public static final int direction_upthenleft=0x7f020003;
        public static final int direction_upthenright=0x7f020004;
        public static final int file_picker_back=0x7f020005;
        public static final int file_picker_file=0x7f020006;
        public static final int file_picker_folder=0x7f020007;
        public static final int icon=0x7f020008;
        public static final int olmarker=0x7f020009;
        public static final int point=0x7f02000a;
        public static final int sky_small=0x7f02000b;
    }
    public static final class id {
        public static final int editableMapView=0x7f080005;
        public static final int mainView=0x7f080004;
        public static final int filePickerView=0x7f080000;
        public static final int grayscale_imagefilter=0x7f080010;
        public static final int info_fragment=0x7f080009;
        public static final int info_text=0x7f080012;
        public static final int layout=0x7f08000b;
        public static final int mapView=0x7f08000c;
        public static final int map_fragment=0x7f08000a;
        public static final int maps_group=0x7f080016;
        public static final int menu3d_blom=0x7f080031;
        public static final int menu3d_chicago=0x7f080034;
        public static final int menu3d_demo=0x7f08002f;
        public static final int menu3d_hover=0x7f080030;
        public static final int menu3d_la=0x7f080035;
        public static final int menu3d_seattle=0x7f080033;
        public static final int menu3d_tomtomlod3=0x7f080032;
        public static final int menu_barcelona=0x7f08002d;
        public static final int menu_bing=0x7f08001d;
        public static final int menu_bingaerial=0x7f08001e;
        public static final int menu_mapboxretina=0x7f080019;
        public static final int menu_mapboxsatelliteretina=0x7f08001b;
        public static final int menu_coburg=0x7f08002a;
        public static final int menu_esriimagery=0x7f080022;
        public static final int menu_hillshade=0x7f080026;
        public static final int menu_mapbox=0x7f080018;
        public static final int menu_mapboxsatellite=0x7f08001a;
        public static final int menu_marker=0x7f080028;
        public static final int menu_mgm=0x7f080020;
        public static final int menu_nml=0x7f080027;
        public static final int menu_openstreetmap=0x7f080017;
        public static final int menu_osm3d=0x7f080024;
        public static final int menu_petronas=0x7f08002b;
        public static final int menu_regio=0x7f080021;
        public static final int menu_sf=0x7f08002c;
        public static final int menu_stamenterrain=0x7f08001c;
        public static final int menu_stored=0x7f08001f;
        public static final int menu_tileborders=0x7f080029;
        public static final int menu_tll=0x7f08002e;
        public static final int menu_wms=0x7f080025;
        public static final int nightmode_imagefilter=0x7f080011;
        public static final int no_imagefilter=0x7f08000f;
        public static final int overlay_group=0x7f080023;
        public static final int radioImageFilter=0x7f08000e;
        public static final int seekBar=0x7f080007;
        public static final int sql=0x7f080003;
        public static final int text1=0x7f080001;
        public static final int text2=0x7f080002;
        public static final int textView=0x7f080008;
        public static final int toggleProjection=0x7f08000d;
        public static final int txt_appdata=0x7f080014;
        public static final int txt_deliveredby=0x7f080015;
        public static final int txt_query=0x7f080013;
        public static final int zoomcontrols=0x7f080006;
    }
    public static final class layout {
        public static final int activity_file_picker=0x7f030000;
        public static final int detailrow=0x7f030001;
        public static final int dialog_sql=0x7f030002;
        public static final int editable=0x7f030003;
        public static final int fragment_info=0x7f030004;
        public static final int fragment_main=0x7f030005;
        public static final int globe=0x7f030006;
        public static final int imagefilter=0x7f030007;
        public static final int info_fragment=0x7f030008;
        public static final int list=0x7f030009;
        public static final int main=0x7f03000a;
        public static final int search_query_results=0x7f03000b;
        public static final int searchrow=0x7f03000c;
    }
    public static final class menu {
        public static final int mainmenu=0x7f070000;
        public static final int online3d=0x7f070001;
        public static final int spatialite=0x7f070002;
    }
    public static final class raw {
        public static final int man3d=0x7f050000;
        public static final int milktruck=0x7f050001;
        public static final int t0_0_0=0x7f050002;
        public static final int t1_0_0=0x7f050003;
        public static final int t1_0_1=0x7f050004;
        public static final int t1_1_0=0x7f050005;
        public static final int t1_1_1=0x7f050006;
        public static final int t2_0_0=0x7f050007;
        public static final int t2_0_1=0x7f050008;
        public static final int t2_0_2=0x7f050009;
        public static final int t2_0_3=0x7f05000a;
        public static final int t2_1_0=0x7f05000b;
        public static final int t2_1_1=0x7f05000c;
        public static final int t2_1_2=0x7f05000d;
        public static final int t2_1_3=0x7f05000e;
        public static final int t2_2_0=0x7f05000f;
        public static final int t2_2_1=0x7f050010;
        public static final int t2_2_2=0x7f050011;
        public static final int t2_2_3=0x7f050012;
        public static final int t2_3_0=0x7f050013;
        public static final int t2_3_1=0x7f050014;
        public static final int t2_3_2=0x7f050015;
        public static final int t2_3_3=0x7f050016;
        public static final int t3_0_0=0x7f050017;
        public static final int t3_0_1=0x7f050018;
        public static final int t3_0_2=0x7f050019;
        public static final int t3_0_3=0x7f05001a;
        public static final int t3_0_4=0x7f05001b;
        public static final int t3_0_5=0x7f05001c;
        public static final int t3_0_6=0x7f05001d;
        public static final int t3_0_7=0x7f05001e;
        public static final int t3_1_0=0x7f05001f;
        public static final int t3_1_1=0x7f050020;
        public static final int t3_1_2=0x7f050021;
        public static final int t3_1_3=0x7f050022;
        public static final int t3_1_4=0x7f050023;
        public static final int t3_1_5=0x7f050024;
        public static final int t3_1_6=0x7f050025;
        public static final int t3_1_7=0x7f050026;
        public static final int t3_2_0=0x7f050027;
        public static final int t3_2_1=0x7f050028;
        public static final int t3_2_2=0x7f050029;
        public static final int t3_2_3=0x7f05002a;
        public static final int t3_2_4=0x7f05002b;
        public static final int t3_2_5=0x7f05002c;
        public static final int t3_2_6=0x7f05002d;
        public static final int t3_2_7=0x7f05002e;
        public static final int t3_3_0=0x7f05002f;
        public static final int t3_3_1=0x7f050030;
        public static final int t3_3_2=0x7f050031;
        public static final int t3_3_3=0x7f050032;
        public static final int t3_3_4=0x7f050033;
        public static final int t3_3_5=0x7f050034;
        public static final int t3_3_6=0x7f050035;
        public static final int t3_3_7=0x7f050036;
        public static final int t3_4_0=0x7f050037;
        public static final int t3_4_1=0x7f050038;
        public static final int t3_4_2=0x7f050039;
        public static final int t3_4_3=0x7f05003a;
        public static final int t3_4_4=0x7f05003b;
        public static final int t3_4_5=0x7f05003c;
        public static final int t3_4_6=0x7f05003d;
        public static final int t3_4_7=0x7f05003e;
        public static final int t3_5_0=0x7f05003f;
        public static final int t3_5_1=0x7f050040;
        public static final int t3_5_2=0x7f050041;
        public static final int t3_5_3=0x7f050042;
        public static final int t3_5_4=0x7f050043;
        public static final int t3_5_5=0x7f050044;
        public static final int t3_5_6=0x7f050045;
        public static final int t3_5_7=0x7f050046;
        public static final int t3_6_0=0x7f050047;
        public static final int t3_6_1=0x7f050048;
        public static final int t3_6_2=0x7f050049;
        public static final int t3_6_3=0x7f05004a;
        public static final int t3_6_4=0x7f05004b;
        public static final int t3_6_5=0x7f05004c;
        public static final int t3_6_6=0x7f05004d;
        public static final int t3_6_7=0x7f05004e;
        public static final int t3_7_0=0x7f05004f;
        public static final int t3_7_1=0x7f050050;
        public static final int t3_7_2=0x7f050051;
        public static final int t3_7_3=0x7f050052;
        public static final int t3_7_4=0x7f050053;
        public static final int t3_7_5=0x7f050054;
        public static final int t3_7_6=0x7f050055;
        public static final int t3_7_7=0x7f050056;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int hello=0x7f060000;
        public static final int search_hint=0x7f060003;
        public static final int search_invoke=0x7f060004;
        public static final int search_label=0x7f060002;
    }
    public static final class xml {
        public static final int searchable=0x7f040000;
    }
}
