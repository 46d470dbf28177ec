// Stand-in for the ImageWatcher image-viewer library's R (the library is not served): its view-tag ids, which the app's
// own resources define (res/values/ids.xml).
package com.github.ielse.imagewatcher;

public final class R {
    public static final class id {
        public static final int state_origin = com.calvotor.inframe1.R.id.state_origin;
        public static final int state_thumb = com.calvotor.inframe1.R.id.state_thumb;
        public static final int state_default = com.calvotor.inframe1.R.id.state_default;
        public static final int state_current = com.calvotor.inframe1.R.id.state_current;
        public static final int state_temp = com.calvotor.inframe1.R.id.state_temp;
        public static final int state_touch_drag = com.calvotor.inframe1.R.id.state_touch_drag;
        public static final int state_exit = com.calvotor.inframe1.R.id.state_exit;
        public static final int state_touch_scale = com.calvotor.inframe1.R.id.state_touch_scale;
        public static final int image_orientation = com.calvotor.inframe1.R.id.image_orientation;
    }
}
