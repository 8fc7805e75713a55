/*
 * Resolves the app's only data-binding layout, fragment_settings, to its binding and translates
 * tags and variable ids for the data-binding runtime. getDataBinder first checks the layout id,
 * then requires the root view's tag to equal FRAGMENT_SETTINGS_TAG. getLayoutId maps that same tag
 * back to the layout id, and convertBrIdToString maps the BR ids back to their names.
 */
package su.selralia.trackmenow;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import su.selralia.trackmenow.databinding.FragmentSettingsBindingImpl;

/** Maps the app's data-binding layouts to their bindings, as the data-binding compiler would. */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final String FRAGMENT_SETTINGS_TAG = "layout/fragment_settings_0";

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Any other layout id gets null, because this mapper knows only fragment_settings.
    if (layoutId != R.layout.fragment_settings) {
      return null;
    }
    Object tag = view.getTag();
    if (tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    if (FRAGMENT_SETTINGS_TAG.equals(tag)) {
      return new FragmentSettingsBindingImpl(component, view);
    }
    throw new IllegalArgumentException("The tag for fragment_settings is invalid. Received: " + tag);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Layouts bound from several root views are not mapped here, so every such call gets null.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Any other tag, null included, gives 0.
    return FRAGMENT_SETTINGS_TAG.equals(tag) ? R.layout.fragment_settings : 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return localId == BR.viewModel ? "viewModel" : localId == BR._all ? "_all" : null;
  }
}
