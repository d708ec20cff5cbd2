/*
 * Groups FileData entries into separate image and video lists.
 */
package com.dalvator.agencystudent.bean

data class Files(var images : List<FileData>,var videos : List<FileData>)
