/*
 * Holds Android resource ids as int constants, grouped into nested holder classes by resource
 * kind: animation, drawable, style and xml. Every class is final and has a private constructor, so
 * none can be subclassed or instantiated, and the fields are only reached statically.
 */
package resources2;

/**
 * 资源类（对资源 ID 进行索引）。
 */

public final class ResourceIds {
    /**
     * The private constructor keeps the outer holder uninstantiable; each nested class repeats the
     * same pattern.
     */
    private ResourceIds() { }

    public static final class AnimIds {
        private AnimIds() { }

        /**
         * Each field is a compile-time constant, so the compiler copies its value into every class
         * that reads it. Changing a value here therefore needs those readers recompiled, or they
         * keep the old number.
         */
        public static final int umcsdk_anim_loading         = 0x7f01004c;
    }

    public static final class DrawableIds {
        private DrawableIds() { }

        public static final int jverify_dialog_bg          = 0x7f0802c1;
        public static final int umcsdk_check_image         = 0x7f0804d1;
        public static final int umcsdk_dialog_loading      = 0x7f0804d2;
        public static final int umcsdk_exception_bg        = 0x7f0804d3;
        public static final int umcsdk_exception_icon      = 0x7f0804d4;
        public static final int umcsdk_get_smscode_btn_bg  = 0x7f0804d5;
        public static final int umcsdk_load_complete_w     = 0x7f0804d6;
        public static final int umcsdk_load_dot_white      = 0x7f0804d7;
        public static final int umcsdk_loading             = 0x7f0804d8;
        public static final int umcsdk_login_btn_bg        = 0x7f0804d9;
        public static final int umcsdk_login_btn_normal    = 0x7f0804da;
        public static final int umcsdk_login_btn_press     = 0x7f0804db;
        public static final int umcsdk_login_btn_unable    = 0x7f0804dc;
        public static final int umcsdk_mobile_logo         = 0x7f0804dd;
        public static final int umcsdk_return_bg           = 0x7f0804de;
        public static final int umcsdk_shape_input         = 0x7f0804df;
        public static final int umcsdk_sms_normal          = 0x7f0804e0;
        public static final int umcsdk_sms_press           = 0x7f0804e1;
        public static final int umcsdk_sms_unable          = 0x7f0804e2;
        public static final int umcsdk_toast_bg            = 0x7f0804e3;
        public static final int umcsdk_uncheck_image       = 0x7f0804e4;
    }

    public static final class StyleIds {
        private StyleIds() { }

        public static final int ActivityDialogStyle = 0x7f140000;
    }

    public static final class XmlIds {
        private XmlIds() { }

        public static final int network_security_config   = 0x7f160008;
    }
}
