/*
 * Holds an image file or url with an optional size, and exposes a public clone.
 */
package com.dalvator.agencystudent.bean

data class ImageEntity(var file: String?) : Cloneable {

    /**
     * Width and height sit outside the primary constructor, so data-class equals, hashCode and
     * copy ignore them, while clone keeps them.
     */
    var width: Int? = 0
    var height: Int? = 0

    constructor(url: String?, width: Int?, height: Int?) : this(url) {
        this.width = width
        this.height = height
    }

    companion object {
        const val STATIC_RATIO = 1.3333334f
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): ImageEntity {
        return super.clone() as ImageEntity
    }

}
