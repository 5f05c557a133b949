/*
 * Maps the app's R ids to short names grouped by resource type in nested classes, so the refresh
 * code depends on this one class instead of the app package's R. Renaming a refresh_* resource
 * means changing the matching line here.
 */
package com.belrenex.views.refresh;

import com.dramerix.camadvisor.R;

/**
 * The resources DefaultHeader and DefaultFooter use, all named refresh_* in the app.
 */
public final class RefreshResources {
    public static final class Drawables {
        public static final int down = R.drawable.refresh_down;
        public static final int completed = R.drawable.refresh_completed;
    }

    public static final class Strings {
        public static final int refresh_drag = R.string.refresh_drag;
        public static final int refresh_release = R.string.refresh_release;
        /**
         * These names drop the refresh_ prefix that their resources carry, e.g. loading points at
         * refresh_loading.
         */
        public static final int refreshing = R.string.refresh_refreshing;
        public static final int refresh_completed = R.string.refresh_completed;
        public static final int load_more = R.string.refresh_load_more;
        public static final int loading = R.string.refresh_loading;
        public static final int load_completed = R.string.refresh_load_completed;
    }

    public static final class Dimens {
        public static final int default_height = R.dimen.refresh_default_height;
        public static final int default_footer = R.dimen.refresh_default_footer;
    }

    public static final class Layouts {
        public static final int header_default = R.layout.refresh_header_default;
        public static final int footer_default = R.layout.refresh_footer_default;
    }

    public static final class Ids {
        public static final int tv_tip = R.id.refresh_tv_tip;
        public static final int iv_tip = R.id.refresh_iv_tip;
        public static final int pb_refreshing = R.id.refresh_pb_refreshing;
        public static final int pb_loading = R.id.refresh_pb_loading;
    }
}
