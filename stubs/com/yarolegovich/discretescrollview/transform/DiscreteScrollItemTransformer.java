// Stand-in for DiscreteScrollView's item transformer (not served by the Maven registry): changes an item by
// its position, 0 at the center, -1/1 one item width before/after it.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}
