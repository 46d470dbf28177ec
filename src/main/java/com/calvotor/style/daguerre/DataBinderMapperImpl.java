/*
 * Maps layout resource ids to generated binding classes for the data binding library. A static
 * table turns each supported R.layout id into a local code from 1 to 23. getDataBinder looks up
 * that code, checks that the root view's tag names the same layout, and builds the matching
 * binding. Layout ids missing from the table give 0, so the mapper returns null for them.
 * getLayoutId goes the other way: it turns a root tag back into a layout id by reflection on
 * R.layout and accepts only layouts found in the same table. collectDependencies adds the
 * library's base adapters mapper.
 */
package com.calvotor.style.daguerre;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvotor.inframe1.R;

import java.util.ArrayList;
import java.util.List;

import app.editor.binding.EffectBinding;
import app.editor.binding.CropBinding;
import app.editor.binding.BorderSpacingCornerBinding;
import app.editor.binding.TabArrayItemBinding;
import app.editor.binding.FilterMenuBinding;
import app.editor.binding.BlurMenuBinding;
import app.editor.binding.FreeLayerMenuBinding;
import app.editor.binding.TabItemListBinding;
import app.editor.binding.MenuTabItemBinding;
import app.editor.binding.TabIconBinding;
import app.editor.binding.TitleTextBinding;
import app.editor.binding.MusicEditBinding;
import app.editor.binding.RatioMenuBinding;
import app.editor.binding.RetouchMenuBinding;
import app.editor.binding.ColorMenuBinding;
import app.editor.binding.ScrollTabListBinding;
import app.editor.binding.StylePreviewBinding;
import app.editor.binding.TextEditBinding;
import app.editor.binding.TransformBinding;
import app.editor.binding.TrimBinding;
import app.editor.binding.EffectMenuBinding;
import app.editor.binding.VideoEffectMenuBinding;
import app.editor.binding.ScrollTabMenuBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Codes start at 1 because SparseIntArray.get returns 0 for a missing key, and both lookups read
   * 0 as a layout this mapper does not handle. Each code must stay distinct and match one case in
   * the switch of getDataBinder.
   */
  private static final int LAYOUT_ACTIVITYEFFECT = 1;

  private static final int LAYOUT_ACTIVITYIMAGECROP = 2;

  private static final int LAYOUT_BORDERFRAGMENT = 3;

  private static final int LAYOUT_CONFIRMONLYMENUTABBAR = 4;

  private static final int LAYOUT_FILTERFRAGMENT = 5;

  private static final int LAYOUT_FRAMEFRAGMENT = 6;

  private static final int LAYOUT_FREELAYERSFRAGMENT = 7;

  private static final int LAYOUT_MENUSCROLLTABBAR = 8;

  private static final int LAYOUT_MENUTABBAR = 9;

  private static final int LAYOUT_MENUTABITEM = 10;

  private static final int LAYOUT_MENUTITLEBAR = 11;

  private static final int LAYOUT_MUSICFRAGMENT = 12;

  private static final int LAYOUT_RETOUCHFRAGMENT = 13;

  private static final int LAYOUT_STICKEREDITFRAGMENT = 14;

  private static final int LAYOUT_STICKERPICKFRAGMENT = 15;

  private static final int LAYOUT_STYLEFRAGMENT = 16;

  private static final int LAYOUT_TEXTFRAGMENT = 17;

  private static final int LAYOUT_TRANSFORMFRAGMENT = 18;

  private static final int LAYOUT_TRIMFRAGMENT = 19;

  private static final int LAYOUT_VIDEOEFFECTEDITFRAGMENT = 20;

  private static final int LAYOUT_VIDEOEFFECTPICKFRAGMENT = 21;

  private static final int LAYOUT_VIDEOSTICKERPICKFRAGMENT = 22;

  private static final int LAYOUT_RATIOFRAGMENT = 23;

  /**
   * The 23 is only the starting capacity and matches the entries below. More entries would still
   * fit, because the array grows.
   */
  public static final SparseIntArray layoutIds = new SparseIntArray(23);

  static {
    // Each put pairs a layout resource with its local code, once, when the class loads. A layout
    // left out of this block is never bound here, even if the switch has a case for its code.
    layoutIds.put(R.layout.activity_effect, LAYOUT_ACTIVITYEFFECT);
    layoutIds.put(R.layout.activity_image_crop, LAYOUT_ACTIVITYIMAGECROP);
    layoutIds.put(R.layout.border_fragment, LAYOUT_BORDERFRAGMENT);
    layoutIds.put(R.layout.confirm_only_menu_tab_bar, LAYOUT_CONFIRMONLYMENUTABBAR);
    layoutIds.put(R.layout.filter_fragment, LAYOUT_FILTERFRAGMENT);
    layoutIds.put(R.layout.frame_fragment, LAYOUT_FRAMEFRAGMENT);
    layoutIds.put(R.layout.free_layers_fragment, LAYOUT_FREELAYERSFRAGMENT);
    layoutIds.put(R.layout.menu_scroll_tab_bar, LAYOUT_MENUSCROLLTABBAR);
    layoutIds.put(R.layout.menu_tab_bar, LAYOUT_MENUTABBAR);
    layoutIds.put(R.layout.menu_tab_item, LAYOUT_MENUTABITEM);
    layoutIds.put(R.layout.menu_title_bar, LAYOUT_MENUTITLEBAR);
    layoutIds.put(R.layout.music_fragment, LAYOUT_MUSICFRAGMENT);
    layoutIds.put(R.layout.retouch_fragment, LAYOUT_RETOUCHFRAGMENT);
    layoutIds.put(R.layout.sticker_edit_fragment, LAYOUT_STICKEREDITFRAGMENT);
    layoutIds.put(R.layout.sticker_pick_fragment, LAYOUT_STICKERPICKFRAGMENT);
    layoutIds.put(R.layout.style_fragment, LAYOUT_STYLEFRAGMENT);
    layoutIds.put(R.layout.text_fragment, LAYOUT_TEXTFRAGMENT);
    layoutIds.put(R.layout.transform_fragment, LAYOUT_TRANSFORMFRAGMENT);
    layoutIds.put(R.layout.trim_fragment, LAYOUT_TRIMFRAGMENT);
    layoutIds.put(R.layout.video_effect_edit_fragment, LAYOUT_VIDEOEFFECTEDITFRAGMENT);
    layoutIds.put(R.layout.video_effect_pick_fragment, LAYOUT_VIDEOEFFECTPICKFRAGMENT);
    layoutIds.put(R.layout.video_sticker_pick_fragment, LAYOUT_VIDEOSTICKERPICKFRAGMENT);
    layoutIds.put(R.layout.ratio_fragment, LAYOUT_RATIOFRAGMENT);
  }

  @Override
  public final List<DataBinderMapper> collectDependencies() {
    // A capacity of 1 matches the single mapper added to the list.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For a layout id not in the table, get gives 0, so the switch is skipped and the method
    // returns null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only for layouts in the table. For such a layout, a root with no tag
      // throws instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only its own layout's tag with the "_0" suffix. For example, the
      // filter_fragment id maps to 5, the tag must equal "layout/filter_fragment_0", and a
      // FilterMenuBinding is returned. Any other tag, such as one for a different layout, throws
      // IllegalArgumentException naming the expected layout and the tag received.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYEFFECT: {
          if ("layout/activity_effect_0".equals(tag)) {
            return new EffectBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_effect is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYIMAGECROP: {
          if ("layout/activity_image_crop_0".equals(tag)) {
            return new CropBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_image_crop is invalid. Received: " + tag);
        }
        case  LAYOUT_BORDERFRAGMENT: {
          if ("layout/border_fragment_0".equals(tag)) {
            return new BorderSpacingCornerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for border_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_CONFIRMONLYMENUTABBAR: {
          if ("layout/confirm_only_menu_tab_bar_0".equals(tag)) {
            return new TabArrayItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for confirm_only_menu_tab_bar is invalid. Received: " + tag);
        }
        case  LAYOUT_FILTERFRAGMENT: {
          if ("layout/filter_fragment_0".equals(tag)) {
            return new FilterMenuBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for filter_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAMEFRAGMENT: {
          if ("layout/frame_fragment_0".equals(tag)) {
            return new BlurMenuBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for frame_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_FREELAYERSFRAGMENT: {
          if ("layout/free_layers_fragment_0".equals(tag)) {
            return new FreeLayerMenuBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for free_layers_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_MENUSCROLLTABBAR: {
          if ("layout/menu_scroll_tab_bar_0".equals(tag)) {
            return new TabItemListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for menu_scroll_tab_bar is invalid. Received: " + tag);
        }
        case  LAYOUT_MENUTABBAR: {
          if ("layout/menu_tab_bar_0".equals(tag)) {
            return new MenuTabItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for menu_tab_bar is invalid. Received: " + tag);
        }
        case  LAYOUT_MENUTABITEM: {
          if ("layout/menu_tab_item_0".equals(tag)) {
            return new TabIconBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for menu_tab_item is invalid. Received: " + tag);
        }
        case  LAYOUT_MENUTITLEBAR: {
          if ("layout/menu_title_bar_0".equals(tag)) {
            return new TitleTextBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for menu_title_bar is invalid. Received: " + tag);
        }
        case  LAYOUT_MUSICFRAGMENT: {
          if ("layout/music_fragment_0".equals(tag)) {
            return new MusicEditBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for music_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_RETOUCHFRAGMENT: {
          if ("layout/retouch_fragment_0".equals(tag)) {
            return new RetouchMenuBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for retouch_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_STICKEREDITFRAGMENT: {
          if ("layout/sticker_edit_fragment_0".equals(tag)) {
            return new ColorMenuBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for sticker_edit_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_STICKERPICKFRAGMENT: {
          if ("layout/sticker_pick_fragment_0".equals(tag)) {
            return new ScrollTabListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for sticker_pick_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_STYLEFRAGMENT: {
          if ("layout/style_fragment_0".equals(tag)) {
            return new StylePreviewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for style_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_TEXTFRAGMENT: {
          if ("layout/text_fragment_0".equals(tag)) {
            return new TextEditBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for text_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_TRANSFORMFRAGMENT: {
          if ("layout/transform_fragment_0".equals(tag)) {
            return new TransformBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for transform_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_TRIMFRAGMENT: {
          if ("layout/trim_fragment_0".equals(tag)) {
            return new TrimBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for trim_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_VIDEOEFFECTEDITFRAGMENT: {
          if ("layout/video_effect_edit_fragment_0".equals(tag)) {
            return new EffectMenuBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for video_effect_edit_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_VIDEOEFFECTPICKFRAGMENT: {
          if ("layout/video_effect_pick_fragment_0".equals(tag)) {
            return new VideoEffectMenuBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for video_effect_pick_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_VIDEOSTICKERPICKFRAGMENT: {
          if ("layout/video_sticker_pick_fragment_0".equals(tag)) {
            return new ScrollTabMenuBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for video_sticker_pick_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_RATIOFRAGMENT: {
          if ("layout/ratio_fragment_0".equals(tag)) {
            return new RatioMenuBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for ratio_fragment is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for ids outside the table. All 23 codes in the table have a case, and every
    // case either returns or throws.
    return null;
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // An empty array gives null before any lookup, so views[0] below is never read out of range.
    if(views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    // For a layout in the table, the first view must have a tag or a RuntimeException is thrown.
    // When the tag is present, or the layout is unknown, the result is null.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * The layout id for a root tag "layout/<name>_0" of a layout in the table, else 0.
   */
  @Override
  public int getLayoutId(String tag) {
    // Null and any tag without the "layout/" prefix or the "_0" suffix give 0 before any
    // reflection. The prefix ends in '/' and the suffix starts with '_', so the two cannot
    // overlap. A passing tag therefore has at least nine characters, and the substring range below
    // is never reversed.
    if (tag == null || !tag.startsWith("layout/") || !tag.endsWith("_0")) {
      return 0;
    }
    try {
      // The substring drops the seven characters of "layout/" and the two of "_0". For
      // "layout/trim_fragment_0" the name is "trim_fragment", and getInt(null) reads that static
      // R.layout field. For "layout/_0" the name is empty, getField throws, and the result is 0.
      int layoutId = R.layout.class.getField(tag.substring(7, tag.length() - 2)).getInt(null);
      // A field that exists but whose id is not in the table still gives 0, so only this mapper's
      // own layouts are reported.
      return layoutIds.get(layoutId) > 0 ? layoutId : 0;
    } catch (ReflectiveOperationException e) {
      return 0;
    }
  }

  /**
   * The layouts' variables have no names kept, so no id is known here.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }
}
