/*
 * Supplies per-placement objects built from the Activity and execute id given at construction. The
 * execute id selects a PlacementStateBag from ApplicationStateRepository, the bag yields the
 * callbacks and placement view data, and that view data yields the footer data and session id.
 */
package com.raltetia.roktsdk.internal.dagger.widget

import android.app.Activity
import com.raltetia.roktsdk.internal.util.PreferenceUtil
import com.raltetia.roktsdk.internal.viewdata.PlacementViewData
import com.raltetia.roktsdk.internal.widget.ApplicationStateRepository
import com.raltetia.roktsdk.internal.widget.PlacementStateBag

internal open class WidgetModule(
    private val activity: Activity,
    private val executeId: String,
) {
    @WidgetScope
    fun provideActivity(): Activity = activity

    @WidgetScope
    fun provideExecuteId(): String = executeId

    /**
     * Throws IllegalArgumentException when the repository holds no bag for this execute id, so the
     * bag must be stored before anything asks for it.
     */
    @WidgetScope
    fun provideExecuteStateBag(applicationStateRepository: ApplicationStateRepository) = requireNotNull(applicationStateRepository.getPlacementStateBag(executeId))

    @WidgetScope
    fun provideFooterViewData(placementViewData: PlacementViewData) = placementViewData.footerViewData

    @WidgetScope
    fun providePlacementViewCallback(placementStateBag: PlacementStateBag) = placementStateBag.viewCallback

    @WidgetScope
    fun provideRoktEventCallback(placementStateBag: PlacementStateBag) = placementStateBag.roktEventCallback

    @WidgetScope
    fun provideSessionId(placementViewData: PlacementViewData) = placementViewData.sessionId

    @WidgetScope
    fun provideWidgetData(placementStateBag: PlacementStateBag) = requireNotNull(placementStateBag.placementViewData)

    fun provideRequestTimeoutMillis(preferenceUtil: PreferenceUtil): Long =
        preferenceUtil.getLong("clientTimeoutMilliseconds", 9000L)
}
