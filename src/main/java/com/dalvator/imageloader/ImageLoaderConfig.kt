/*
 * Holds the disk cache size and folder settings; an init call must set the folder before it is
 * read, or the lateinit access throws.
 */
package com.dalvator.imageloader

object ImageLoaderConfig {
    //磁盘缓存大小，默认100M
    var diskCacheSize= 100 * 1024 * 1024L //100M

    //磁盘缓存文件夹
    lateinit var diskCacheFolder: String

    /**
     * Leaves diskCacheSize at its current value.
     */
    fun init(diskCacheFolder: String){
        this.diskCacheFolder = diskCacheFolder
    }

    fun init(diskCacheSize: Long, diskCacheFolder: String){
        this.diskCacheSize = diskCacheSize
        this.diskCacheFolder = diskCacheFolder
    }
}
