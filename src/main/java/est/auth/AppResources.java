/*
 * Holds two groups of int identifiers as public static final fields in the nested classes
 * LayoutIds and ViewIds. Most are compile-time constants set where they are declared, and Java
 * copies these into every class that reads them. The rest are blank finals filled in by each
 * nested class's static block, so readers fetch them at run time, and the block runs when that
 * class is first initialized. Nothing here computes anything; the outer class only groups the two
 * nested ones.
 */
package est.auth;

/**
 * Final and without fields of its own. Each nested class is initialized separately, for example
 * when one of its blank finals is first read, not when AppResources itself is loaded.
 */
public final class AppResources {
    /**
     * Mixes both kinds of field: six blank finals that the static block assigns and fifteen fields
     * initialized with a literal.
     */
    public static final class LayoutIds {
        /**
         * Blank final: Java requires the static block to assign it exactly once. Because it is not
         * a constant expression, it cannot be a switch case label, unlike the literal-initialized
         * fields below.
         */
        public static final int media_html_image;
        public static final int media_html_post_group_header;
        public static final int media_html_relative_post;
        public static final int media_html_text;
        public static final int media_html_title;
        public static final int media_html_video;
        /**
         * Constant variable: the compiler copies its literal into each class that reads it. A
         * change here reaches those classes only when they are recompiled, and reading it does not
         * run this class's static block.
         */
        public static final int notification_action = 2131493226;
        public static final int notification_action_tombstone = 2131493227;
        public static final int notification_media_action = 2131493228;
        public static final int notification_media_cancel_action = 2131493229;
        public static final int notification_template_big_media = 2131493230;
        public static final int notification_template_big_media_custom = 2131493231;
        public static final int notification_template_big_media_narrow = 2131493232;
        public static final int notification_template_big_media_narrow_custom = 2131493233;
        public static final int notification_template_custom_big = 2131493234;
        public static final int notification_template_icon_group = 2131493235;
        public static final int notification_template_lines_media = 2131493236;
        public static final int notification_template_media = 2131493237;
        public static final int notification_template_media_custom = 2131493238;
        public static final int notification_template_part_chronometer = 2131493239;
        public static final int notification_template_part_time = 2131493240;

        static {
            // Runs once, when LayoutIds is initialized, and gives each of the six blank finals its
            // only assignment. Dropping one of these lines leaves that field unassigned, which
            // fails compilation.
            media_html_image = 2131493189;
            media_html_post_group_header = 2131493190;
            media_html_relative_post = 2131493191;
            media_html_text = 2131493192;
            media_html_title = 2131493193;
            media_html_video = 2131493194;
        }
    }

    /**
     * Same split as LayoutIds: fifty fields with literal initializers and eleven blank finals set
     * in the static block at the end.
     */
    public static final class ViewIds {
        public static final int action0 = 2131296274;
        public static final int action_container = 2131296289;
        public static final int action_divider = 2131296291;
        public static final int action_image = 2131296292;
        public static final int action_text = 2131296298;
        public static final int actions = 2131296303;
        public static final int async = 2131296310;
        public static final int blocking = 2131296318;
        public static final int bottom = 2131296319;
        public static final int cancel_action = 2131296384;
        public static final int chronometer = 2131296396;
        public static final int constraint = 2131296433;
        public static final int end = 2131296499;
        public static final int end_padder = 2131296500;
        public static final int forever = 2131296771;
        public static final int gone = 2131296839;
        public static final int icon = 2131296894;
        public static final int icon_group = 2131296899;
        public static final int info = 2131296947;
        public static final int invisible = 2131296955;
        public static final int italic = 2131296956;
        public static final int ivCross = 2131297034;
        /**
         * Blank final, assigned in the static block below rather than here, so readers load its
         * value at run time instead of inlining it.
         */
        public static final int ivImage;
        public static final int left = 2131297243;
        public static final int line1 = 2131297246;
        public static final int line3 = 2131297247;
        public static final int llFrame;
        public static final int media_actions = 2131297360;
        public static final int none = 2131297386;
        public static final int normal = 2131297387;
        public static final int notification_background = 2131297388;
        public static final int notification_main_column = 2131297389;
        public static final int notification_main_column_container = 2131297390;
        public static final int packed = 2131297417;
        public static final int parent = 2131297421;
        public static final int percent = 2131297428;
        public static final int postFrame;
        public static final int right = 2131297459;
        public static final int right_icon = 2131297461;
        public static final int right_side = 2131297462;
        public static final int spread = 2131297560;
        public static final int spread_inside = 2131297561;
        public static final int start = 2131297566;
        public static final int status_bar_latest_event_content = 2131297568;
        public static final int tag_transition_group = 2131297633;
        public static final int tag_unhandled_key_event_manager = 2131297634;
        public static final int tag_unhandled_key_listeners = 2131297635;
        public static final int text = 2131297638;
        public static final int text2 = 2131297639;
        public static final int time = 2131297655;
        public static final int title = 2131297656;
        public static final int top = 2131297666;
        public static final int tvAuthorName;
        public static final int tvDate;
        public static final int tvPostDate;
        public static final int tvPostGroupName;
        public static final int tvPostName;
        public static final int tvPostText;
        public static final int tvText;
        public static final int wrap = 2131298228;
        public static final int youtube_fragment;

        static {
            // Assigns all eleven blank finals in one place. Any field declared above without an
            // initializer needs exactly one line here; a second assignment to the same field is a
            // compile error.
            ivImage = 2131297085;
            llFrame = 2131297298;
            postFrame = 2131297432;
            tvAuthorName = 2131297701;
            tvDate = 2131297756;
            tvPostDate = 2131297936;
            tvPostGroupName = 2131297937;
            tvPostName = 2131297938;
            tvPostText = 2131297939;
            tvText = 2131298070;
            youtube_fragment = 2131298230;
        }
    }
}
