/*
 * Six observers each unlock one settings page when a PIN request succeeds. Each compares the
 * incoming request code with its own page's constant and ignores any other code, so a shared
 * success signal unlocks only the page that asked. On a match the page is set unlocked and its
 * lock button is hidden. The supervision observer also refreshes its RadResponder controls from
 * the stored enabled state and its supervision items from prdSettings.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.BatterySettingsFragment
import com.brinovan.accurad.raphael.settings.CustomMessagesSettingsFragment
import com.brinovan.accurad.raphael.settings.DateTimeSettingsFragment
import com.brinovan.accurad.raphael.settings.DisplaySettingsFragment
import com.brinovan.accurad.raphael.settings.IndicatorsSettingsFragment
import android.content.Context
import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raphael.settings.SupervisionSettingsFragment
import com.brinovan.accurad.services.isRadResponderSupervisionEnabled

/**
 * This indicates that the pin was validated and so let's allow user to modify battery settings.
 */
class PinRequestSuccessObserver(
    private val fragment: BatterySettingsFragment
) : (Int) -> Unit {

    override fun invoke(requestCode: Int) {
        // Only react to the battery settings pin request.
        if (requestCode != PIN_REQUEST_ID_FOR_BATTERY_SETTINGS) {
            return
        }

        fragment
            .isLocked(false)
            .hideLockButton()
    }
}

class CustomMessagesPinRequestSuccessObserver(
    private val fragment: CustomMessagesSettingsFragment)
    : (Int) -> Unit {

    /**
     * Returns early for any code other than the custom messages request, so the page stays locked.
     */
    override fun invoke(requestCode: Int) {
        // Only react to the custom messages PIN request
        if(requestCode != PIN_REQUEST_ID_FOR_CUSTOM_MESSAGES_SETTINGS) return
        fragment.isLocked(false).hideLockButton()
    }
}

internal class DateTimePinRequestSuccessObserver(private val fragment: DateTimeSettingsFragment) : (Int) -> Unit {
    override fun invoke(sourceFragmentId: Int) {
        // A when with a single branch and no else, so any other code does nothing.
        when (sourceFragmentId) {
            PIN_REQUEST_ID_FOR_DATE_TIME_SETTINGS -> fragment.isLocked(false)
                .hideLockButton()
        }
    }
}

internal class DisplayPinRequestSuccessObserver(private val fragment: DisplaySettingsFragment): (Int) -> Unit
{
    override fun invoke(requestCode: Int) {
        when (requestCode)
        {
            // Request code of the display settings pin request
            PIN_REQUEST_ID_FOR_DISPLAY_SETTINGS -> {
                fragment.isLocked(false).hideLockButton()
            }
        }
    }
}

internal class IndicatorsPinRequestSuccessObserver(

	private val fragment: IndicatorsSettingsFragment

) : (Int) -> Unit {

	override fun invoke(requester: Int) {

		// Same filter as the other observers, written as an if: a non-matching requester is
		// ignored.
		if (requester == PIN_REQUEST_ID_FOR_INDICATORS_SETTINGS) {

			fragment.isLocked(false).hideLockButton()
		}
	}
}

internal class SupervisionPinRequestSuccessObserver(
    private val fragment: SupervisionSettingsFragment,
    private val context: Context,
) : Function1<Int, Unit> {

    override fun invoke(requestCode: Int) {

        when (requestCode) {
            // request code of the supervision PIN prompt
            PIN_REQUEST_ID_FOR_SUPERVISION_SETTINGS -> {

                with(fragment) {

                    isLocked(false).hideLockButton()
                    // One enabled flag drives both the button and the event selection. The
                    // qualified context is the one passed to the constructor, because inside
                    // with(fragment) a bare context would resolve to the fragment's own property.
                    val radResponderStatusEnabled = isRadResponderSupervisionEnabled(this@SupervisionPinRequestSuccessObserver.context)
                    updateRadResponderButton(radResponderStatusEnabled)
                        .updateRadResponderEventSelection(radResponderStatusEnabled)
                        .updateBrinovanSupervisionDisplayItems(prdSettings.supervisionSettingsItem.spirViewIsEnabled)
                }
            }
        }
    }
}
