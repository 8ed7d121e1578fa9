package com.raltetia.roktsdk.di

import com.raltetia.roktsdk.PartnerDataInfo

/**
 * What a placement's UI reads from its per-screen graph.
 */
internal interface SdkProvider {
    /** The features a placement draws with, each under its own class. */
    val features: Map<Class<*>, Any>

    val partnerInfo: PartnerDataInfo
}
