package common;

import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.math.CGSize;

/**
 * The ratios the editors offer: the id of each ratio's view and its output size. The first, free
 * (0 x 0, no fixed shape), is the crop screen's only.
 */
public final class AspectRatios {
    public static final int[] viewIds = {R.id.ratio_free, R.id.ratio_1_1, R.id.ratio_4_5, R.id.ratio_9_16,
            R.id.ratio_16_9, R.id.ratio_2_3, R.id.ratio_3_2, R.id.ratio_3_4, R.id.ratio_4_3, R.id.ratio_2_1};

    public static final CGSize[] sizes = {new CGSize(0, 0), new CGSize(1080, 1080), new CGSize(1080, 1350),
            new CGSize(1080, 1920), new CGSize(1920, 1080), new CGSize(1080, 1620), new CGSize(1620, 1080),
            new CGSize(1080, 1440), new CGSize(1440, 1080), new CGSize(2160, 1080)};
}
