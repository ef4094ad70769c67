package com.garlano.ituner.repositories.model

/** A region (radio list) with how many stations it holds. */
data class RegionData(
    val id: Long,
    val name: String,
    val stationsCount: Long,
)
