/*
 * Pairs a nullable image entity with a nullable video info.
 */
package com.dalvator.agencystudent.bean

data class KnowledgeDetail(
        var knowledge_detail_image : ImageEntity?,
        var file_video:VideoInfo?
)
