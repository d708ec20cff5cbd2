/*
 * Holds an AttacherImageView that must be assigned before it is read.
 */
package com.dalvator.agencystudent.features.liveclass.panels.homework

import com.yanzhenjie.album.widget.photoview.AttacherImageView

class ViewHolder {
    lateinit var mAttacherImageView: AttacherImageView
}
