/*
 * Exposes an integer view type that BaseAdapter2 uses for each row.
 */
package com.dalvator.common.bean

interface MultiItemEntity {
    val itemType: Int
}
