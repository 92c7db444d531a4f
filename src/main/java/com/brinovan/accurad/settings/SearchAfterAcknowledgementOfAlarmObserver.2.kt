package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings

/**
 * This is a stateless singleton. Each call writes the latest Boolean into the shared settings.
 */
internal object SearchAfterAcknowledgementOfAlarmObserver : (Boolean) ->
Unit
{
    override fun invoke(param: Boolean)
    {
        prdSettings.displaySettingsItem.behavior.shouldSearchAfterAcknowledgementOfAlarm =
            param
    }
}
