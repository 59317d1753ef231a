package androidx.recyclerview;

public final class R {

    private R() {
    }

    public static final class attr {

        public static final int fastScrollEnabled = 2130968774;
        public static final int fastScrollHorizontalThumbDrawable = 2130968775;
        public static final int fastScrollHorizontalTrackDrawable = 2130968776;
        public static final int fastScrollVerticalThumbDrawable = 2130968777;
        public static final int fastScrollVerticalTrackDrawable = 2130968778;
        public static final int layoutManager = 2130968842;
        public static final int recyclerViewStyle = 2130969006;
        public static final int reverseLayout = 2130969011;
        public static final int spanCount = 2130969033;
        public static final int stackFromEnd = 2130969044;

        private attr() {
        }
    }

    public static final class dimen {

        public static final int fastscroll_default_thickness = 2131165276;
        public static final int fastscroll_margin = 2131165277;
        public static final int fastscroll_minimum_range = 2131165278;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165286;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165287;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165288;

        private dimen() {
        }
    }

    public static final class id {

        public static final int item_touch_helper_previous_elevation = 2131296562;

        private id() {
        }
    }

    public static final class styleable {

        public static final int[] RecyclerView = new int[]{
                android.R.attr.orientation,
                android.R.attr.clipToPadding,
                android.R.attr.descendantFocusability,
                2130968774,
                2130968775,
                2130968776,
                2130968777,
                2130968778,
                2130968842,
                2130969011,
                2130969033,
                2130969044
        };
        public static final int RecyclerView_android_clipToPadding = 1;
        public static final int RecyclerView_android_descendantFocusability = 2;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 3;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static final int RecyclerView_layoutManager = 8;
        public static final int RecyclerView_reverseLayout = 9;
        public static final int RecyclerView_spanCount = 10;
        public static final int RecyclerView_stackFromEnd = 11;

        private styleable() {
        }
    }
}
