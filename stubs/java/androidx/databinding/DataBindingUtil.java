// Stand-in for androidx.databinding.DataBindingUtil (data-binding runtime, not served): it asks the
// app's own mapper, com.privetra.fui.LayoutBinderMapper (found by name, as the runtime finds feature
// mappers), and its dependencies.
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        View root = content.getChildAt(content.getChildCount() - 1);
        DataBinderMapper mapper;
        try {
            mapper = (DataBinderMapper) Class.forName("com.privetra.fui.LayoutBinderMapper").newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ViewDataBinding binding = mapper.getDataBinder(null, root, layoutId);
        for (int i = 0; binding == null && i < mapper.collectDependencies().size(); i++) {
            binding = mapper.collectDependencies().get(i).getDataBinder(null, root, layoutId);
        }
        return (T) binding;
    }
}
