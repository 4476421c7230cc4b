// Stand-in for the skin library's IDynamicNewView (solid.ren.skinlibrary, shrunk to b.a_2), which
// no registry serves: the host activity applies a resource to a view attribute ("src",
// "background", "textColor") and keeps following the skin for it. The overlay's host activity
// implements it.
package solid.ren.skinlibrary.b;

import android.view.View;

public interface a_2 {
    void dynamicAddView(View view, String attrName, int attrValueResId);
}
