package at.velrelia.fcd;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
    }
    public static final class drawable {
        public static final int directionmarker=0x7f020013;
        public static final int directionmarker1=0x7f020014;
        public static final int directionmarker2=0x7f020015;
        public static final int directionmarker3=0x7f020016;
        public static final int directionmarker4=0x7f020017;
        public static final int ic_launcher=0x7f020021;
        public static final int icon=0x7f02002d;
        public static final int olmarker=0x7f020039;
        public static final int plainmarker=0x7f02003a;
        public static final int sky_small=0x7f02003c;
    }
    public static final class id {
        public static final int action_settings=0x7f0b0014;
    }
    public static final class layout {
        public static final int activity_fcd=0x7f030004;
        public static final int main=0x7f030008;
    }
    public static final class menu {
        public static final int fcd=0x7f0a0000;
    }
    public static final class raw {
        public static final int delaymsg=0x7f050000;
        public static final int mobile_editor=0x7f050006;
        public static final int mobile_editor_spatialite=0x7f050007;
        public static final int osm_schema_definition=0x7f050009;
        public static final int osm_validation_schema=0x7f05000a;
        public static final int srfgrendertheme=0x7f05000c;
        public static final int test=0x7f05000d;
    }
    public static final class string {
        public static final int action_settings=0x7f06000e;
        public static final int app_name=0x7f060001;
        public static final int hello=0x7f060000;
        public static final int hello_world=0x7f06000f;
        public static final int invalid_key=0x7f06000c;
        public static final int lib_name=0x7f060002;
        public static final int not_checked=0x7f060007;
        public static final int not_set=0x7f060006;
        public static final int optional_not_set=0x7f06000b;
        public static final int optional_own_value=0x7f060009;
        public static final int optional_wrong_type=0x7f06000a;
        public static final int optional_wrong_value=0x7f060008;
        public static final int overrides_implied=0x7f06000d;
        public static final int own_value=0x7f060004;
        public static final int wrong_type=0x7f060005;
        public static final int wrong_value=0x7f060003;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}
