package at.velrelia.mobile.editing;

/** Automatically generated — DO NOT EDIT */

public final class R {
    public static final class drawable {
        public static final int icon=0x7f02002d;
    }
    public static final class layout {
        public static final int main=0x7f030008;
    }
    public static final class raw {
        public static final int mobile_editor=0x7f050006;
        public static final int mobile_editor_spatialite=0x7f050007;
        public static final int osm_schema_definition=0x7f050009;
        public static final int osm_validation_schema=0x7f05000a;
        public static final int test=0x7f05000d;
    }
    public static final class string {
        /**
         * string resources for lib
         */        
        public static final int app_name=0x7f060001;
        public static final int hello=0x7f060000;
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
}
