// Stand-in for AlertView (com.bigkoo.alertview), which no registry serves: called with the AlertView and
// the position of the tapped button (destructive buttons from 0, then the others; cancel is -1).
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
