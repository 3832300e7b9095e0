// Stand-in for DiscreteScrollView's Orientation (com.yarolegovich:discrete-scrollview, not served by the Maven registry).
package com.yarolegovich.discretescrollview;

public enum Orientation {
    HORIZONTAL, VERTICAL
}
