package com.calvotor.daguerre.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.inframe1.MediaStoreProvider;
import com.calvotor.inframe1.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import t7.y_2;

/** The video editor's sticker menu, from home -> picker -> video editor. */
@RunWith(RobolectricTestRunner.class)
public class VideoStickerMenuTest {

    @Before
    public void setUp() {
        MediaStoreProvider.install();
    }

    @Test
    public void stickerButtonShowsTheBundledPacksStickers() throws Exception {
        VideoEditActivity editor = VideoEditActivityTest.open(VideoEditActivityTest.video("a.wav"));

        editor.findViewById(R.id.edit_toolbar_sticker).performClick();
        VideoEditActivityTest.settle(2);
        assertTrue(editor.currentMenu instanceof y_2);
        RecyclerView packs = editor.currentMenu.getView().findViewById(R.id.pkg_list_view);
        RecyclerView page = (RecyclerView) packs.getLayoutManager().findViewByPosition(0);
        assertEquals(2, page.getAdapter().getItemCount());
        // a tap adds the sticker through VideoStickerObj's WebP decoder, whose native library exists only on
        // Android: it can't run under Robolectric (README)
    }
}
