// Stand-in for com.chad.library.adapter.base.entity.MultiItemEntity of BaseRecyclerViewAdapterHelper 2.x
// (CymChad/BRVAH): the item contract of a multi-type list. The served 3.x declares `val itemType` instead.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
