/*
 * Holds the zoomable image view of one cached preview page.
 */
package com.dalvator.agencystudent.features.preview

import com.yanzhenjie.album.widget.photoview.AttacherImageView

class ViewHolder  {
    lateinit var mAttacherImageView: AttacherImageView
}
