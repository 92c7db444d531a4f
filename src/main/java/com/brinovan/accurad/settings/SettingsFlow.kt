/*
 * Builds and pushes the app's settings screens, and carries each edit from a screen to the device
 * and back into the shared prdSettings store. Each show function creates a fragment and a
 * navigation-bar button, then pushes both onto the navigation controller of the caller's parent
 * fragment; it returns null when the caller has no context. A Save button reads the edited item
 * and skips all work when it equals what prdSettings holds. Otherwise it disables itself, shows a
 * loading view and calls a save function. Save functions send data through the update calls, copy
 * the new item into prdSettings only on success, and post the completion through a Handler.
 */
package com.brinovan.accurad.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.brinovan.accurad.R
import com.brinovan.accurad.models.getConnectedPrdDisplayItem
import com.brinovan.accurad.models.getConnectedPrdInfo
import com.brinovan.accurad.models.getConnectedPrdSupervision
import com.brinovan.accurad.models.getSelectedPrdAddress
import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.models.updatePrdSupervision
import com.brinovan.accurad.raiden.bluetooth.coroutine.updateAlarmsDataTo
import com.brinovan.accurad.raiden.bluetooth.coroutine.updateBatteryType
import com.brinovan.accurad.raiden.bluetooth.coroutine.updateCustomMessages
import com.brinovan.accurad.raiden.bluetooth.coroutine.updateDateTimeData
import com.brinovan.accurad.raiden.bluetooth.coroutine.updateDisplayDataTo
import com.brinovan.accurad.raiden.bluetooth.coroutine.updateIndicatorsDataTo
import com.brinovan.accurad.raiden.bluetooth.coroutine.updateRadResponderUsability
import com.brinovan.accurad.raiden.bluetooth.coroutine.updateSupervisionData
import com.brinovan.accurad.raiden.models.datatransferobject.AlarmsData
import com.brinovan.accurad.raiden.models.datatransferobject.CustomMessage
import com.brinovan.accurad.raiden.models.datatransferobject.DateTimeData
import com.brinovan.accurad.raiden.models.datatransferobject.DisplayData
import com.brinovan.accurad.raiden.models.datatransferobject.DoseAlarmsData
import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit
import com.brinovan.accurad.raiden.models.datatransferobject.DoseRateAlarmsData
import com.brinovan.accurad.raiden.models.datatransferobject.IndicatorsData
import com.brinovan.accurad.raiden.models.datatransferobject.LowAlarmsData
import com.brinovan.accurad.raiden.models.datatransferobject.BrinovanSupervisionInfo
import com.brinovan.accurad.raiden.models.datatransferobject.PrdTimezone
import com.brinovan.accurad.raiden.models.datatransferobject.UserAreaReachbackInfo
import com.brinovan.accurad.raiden.models.datatransferobject.ZeroNineModeAlarmsData
import com.brinovan.accurad.raiden.models.datatransferobject.relativeMicroSvValue
import com.brinovan.accurad.raiden.models.datatransferobject.relativeValueOf
import com.brinovan.accurad.raiden.models.datatransferobject.roentgenMaxHighAndDangerDose
import com.brinovan.accurad.raiden.models.datatransferobject.roentgenMaxHighAndDangerDoseRate
import com.brinovan.accurad.raiden.models.datatransferobject.roentgenMaxHighBkgDoseRate
import com.brinovan.accurad.raiden.models.datatransferobject.roentgenMaxLowDoseRate
import com.brinovan.accurad.raiden.models.datatransferobject.roentgenMinHighAndDangerDose
import com.brinovan.accurad.raiden.models.datatransferobject.roentgenMinHighAndDangerDoseRate
import com.brinovan.accurad.raiden.models.datatransferobject.roentgenMinHighBkgDoseRate
import com.brinovan.accurad.raiden.models.datatransferobject.roentgenMinLowDoseRate
import com.brinovan.accurad.raiden.models.datatransferobject.round
import com.brinovan.accurad.raiden.models.datatransferobject.sievertMaxHighAndDangerDose
import com.brinovan.accurad.raiden.models.datatransferobject.sievertMaxHighAndDangerDoseRate
import com.brinovan.accurad.raiden.models.datatransferobject.sievertMaxHighBkgDoseRate
import com.brinovan.accurad.raiden.models.datatransferobject.sievertMaxLowDoseRate
import com.brinovan.accurad.raiden.models.datatransferobject.sievertMinHighAndDangerDose
import com.brinovan.accurad.raiden.models.datatransferobject.sievertMinHighAndDangerDoseRate
import com.brinovan.accurad.raiden.models.datatransferobject.sievertMinHighBkgDoseRate
import com.brinovan.accurad.raiden.models.datatransferobject.sievertMinLowDoseRate
import com.brinovan.accurad.raiden.models.datatransferobject.sigmaMaxValue
import com.brinovan.accurad.raiden.models.datatransferobject.sigmaMinValue
import com.brinovan.accurad.raiden.models.datatransferobject.toJsonString
import com.brinovan.accurad.raiden.models.datatransferobject.updateCustomMessageFlagsForKatagana
import com.brinovan.accurad.raiden.models.datatransferobject.updateCustomMessageFlagsForUsability
import com.brinovan.accurad.raphael.models.AlarmsSettingsItem
import com.brinovan.accurad.raphael.models.AlarmsSettingsZeroNineMode
import com.brinovan.accurad.raphael.models.BatterySettingsItem
import com.brinovan.accurad.raphael.models.CustomMessageItem
import com.brinovan.accurad.raphael.models.DateTimeSettingsItem
import com.brinovan.accurad.raphael.models.DisplaySettingsItem
import com.brinovan.accurad.raphael.models.IndicatorsSettingsItem
import com.brinovan.accurad.raphael.models.SupervisionSettingsItem
import com.brinovan.accurad.raphael.settings.AboutSettingsFragment
import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment
import com.brinovan.accurad.raphael.settings.AppDataManagerFragment
import com.brinovan.accurad.raphael.settings.BatterySettingsFragment
import com.brinovan.accurad.raphael.settings.BluetoothSettingsFragment
import com.brinovan.accurad.raphael.settings.CustomMessagesSettingsFragment
import com.brinovan.accurad.raphael.settings.DateTimeSettingsFragment
import com.brinovan.accurad.raphael.settings.DisplaySettingsFragment
import com.brinovan.accurad.raphael.settings.IndicatorsSettingsFragment
import com.brinovan.accurad.raphael.settings.LevelZeroNineAlarmsEditorFragment
import com.brinovan.accurad.raphael.settings.ManageReachbackContactsFragment
import com.brinovan.accurad.raphael.settings.RadResponderSettingsFragment
import com.brinovan.accurad.raphael.settings.ReachbackSettingsFragment
import com.brinovan.accurad.raphael.settings.SupervisionSettingsFragment
import com.brinovan.accurad.raphael.settings.TooLongDidNotReadFragment
import com.brinovan.accurad.raphael.settings.isValidHostUrl
import com.brinovan.accurad.raphael.settings.isValidPortNumber
import com.brinovan.accurad.raphael.shared.SimplePromptFragment
import com.brinovan.accurad.raphael.shared.hideKeyboardFrom
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment
import com.brinovan.accurad.services.getReachbackSenderEmail
import com.brinovan.accurad.services.getReachbackSenderName
import com.brinovan.accurad.services.setReachbackSenderEmail
import com.brinovan.accurad.services.setReachbackSenderName
import com.brinovan.accurad.services.spirview.invalidateSPIRViewConnection
import com.brinovan.accurad.shared.NavigationChildItem
import com.brinovan.accurad.shared.createNavigationBarBackButton
import com.brinovan.accurad.shared.navigationController
import com.brinovan.accurad.shared.notifyOnShowCustomToast
import com.brinovan.accurad.shared.writeDebugLog

import java.lang.ref.WeakReference
import java.nio.charset.Charset
import java.nio.charset.CharsetEncoder
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Pushes the terms-and-conditions screen with a plain back button, and that button returns to the
 * root of the parent's navigation stack, not just one level. Returns the created fragment, or null
 * without pushing anything when the calling fragment has no context. If the caller has no parent
 * fragment, or navigationController yields null, the fragment is still created and returned but is
 * never shown.
 */
fun showTermsAndConditionsFrom(fragment: Fragment): TooLongDidNotReadFragment? {
    val context = fragment.context

    return if (context != null) {
        val tooLongDidNotReadFragment = createTermsAndConditionsFragment()
        val backButton = createNavigationBarBackButton(context).apply {
            setOnClickListener {
                popToRootFrom(fragment)
            }
        }

        val navigationChildItem = NavigationChildItem(
            fragment = tooLongDidNotReadFragment,
            leftItems = listOf(backButton),
            isBarShown = true
        )

        // The navigation controller is looked up from the parent fragment, not from the calling
        // fragment itself, so the push needs the caller to be nested in a parent.
        fragment.parentFragment?.let { parent ->
            navigationController(parent)?.push(navigationChildItem)
        }

        tooLongDidNotReadFragment
    } else {
        null
    }
}

/**
 * Shared back action for the read-only text screens: it unwinds the parent's navigation stack to
 * its root. Nothing happens when the fragment has lost its parent.
 */
private fun popToRootFrom(fragment: Fragment) {
    fragment.parentFragment?.let { parent ->
        navigationController(parent)?.popToRoot()
    }
}

/**
 * Same push pattern as showTermsAndConditionsFrom, for the app data manager screen; its back
 * button also pops to root.
 */
fun showManageAppDataFrom(fragment: Fragment): AppDataManagerFragment? {
    val context = fragment.context

    return if (context != null) {
        val appDataManagerFragment = createAppDataManagerFragment()
        val backButton = createNavigationBarBackButton(context).apply {
            setOnClickListener {
                popToRootFrom(fragment)
            }
        }

        val navigationChildItem = NavigationChildItem(
            fragment = appDataManagerFragment,
            leftItems = listOf(backButton),
            isBarShown = true
        )

        fragment.parentFragment?.let { parent ->
            navigationController(parent)?.push(navigationChildItem)
        }

        appDataManagerFragment
    } else {
        null
    }
}

/**
 * Shows a yes/no prompt in the caller's child fragment manager. Returns null when there is no
 * context or when showSimplePromptFragment yields no prompt.
 */
fun showAppDataDeletionConfirmation(
    fragment: Fragment,
    onYes: () -> Unit
): SimplePromptFragment? {
    val context = fragment.context

    return if (context != null) {
        showSimplePromptFragment(fragment.childFragmentManager)?.let { prompt ->
            prompt.dialog?.setCanceledOnTouchOutside(false)
            // Touching outside the dialog is turned off just above, so the prompt closes only
            // through its buttons. Only the Yes action runs onYes, and it runs before the dialog
            // is dismissed, so work started by onYes begins while the prompt is still on screen.
            // The No action is handed to AppDataDeletionConfirmationDismiss.
            prompt.title(context.getString(R.string.confirmation))
                .subtitle(context.getString(R.string.app_data_deletion_confirmation))
                .negativeButton(context.getString(R.string.no))
                .positiveButton(context.getString(R.string.yes))
                .subtitleText(4)
                .onWillTriggerNegativeAction(AppDataDeletionConfirmationDismiss)
                .onWillTriggerPositiveAction {
                    onYes()
                    it.dismiss()
                }
        }
    } else {
        null
    }
}

/**
 * Shows a one-button prompt after app data deletion. Like the confirmation, an outside touch
 * cannot cancel it, and its OK action is handed to AppDataDeletionSuccessDismiss. Returns null
 * without a context.
 */
fun showAppDataDeletionSuccess(fragment: Fragment): SimplePromptFragment? {
    val context = fragment.context

    return if (context != null) {
        showSimplePromptFragment(fragment.childFragmentManager)?.let { prompt ->
            prompt.dialog?.setCanceledOnTouchOutside(false)
            prompt.title(context.getString(R.string.app_data_deletion))
                .subtitle(context.getString(R.string.success))
                .positiveButton(context.getString(R.string.ok))
                .subtitleText(4)
                .onWillTriggerPositiveAction(AppDataDeletionSuccessDismiss)
        }
    } else {
        null
    }
}

/**
 * Same push pattern as showTermsAndConditionsFrom, for the privacy policy text; the back button
 * pops to root.
 */
fun showPrivacyPolicyFrom(fragment: Fragment): TooLongDidNotReadFragment? {
    val context = fragment.context

    return if (context != null) {
        val tooLongDidNotReadFragment = createPrivacyPolicyFragment()
        val backButton = createNavigationBarBackButton(context).apply {
            setOnClickListener {
                popToRootFrom(fragment)
            }
        }

        val navigationChildItem = NavigationChildItem(
            fragment = tooLongDidNotReadFragment,
            leftItems = listOf(backButton),
            isBarShown = true
        )

        fragment.parentFragment?.let { parent ->
            navigationController(parent)?.push(navigationChildItem)
        }

        tooLongDidNotReadFragment
    } else {
        null
    }
}


/**
 * Pushes the indicators screen with a Save button in the left bar slot. Save compares the
 * fragment's edited item with prdSettings.indicatorSettingsItem. Equal items pop to root at once
 * with no device traffic. Different items go through saveIndicatorsSettingsWith and pop only on
 * success; on failure the screen stays, the button is re-enabled and an error prompt is shown.
 */
fun showIndicatorsSettingsFrom(fragment: Fragment): IndicatorsSettingsFragment? {
    val context = fragment.context

    return if (context != null) {
        val indicatorsSettingsFragment = createIndicatorsSettingsFragment()
        // pop is built once per screen and is used both after a successful save and when there is
        // nothing to save; unlike the alarms screen and the screens after it, this one does not
        // hide the keyboard.
        val pop = {
            fragment.parentFragment?.let { parent ->
                navigationController(parent)?.popToRoot()
            }
        }
        // The button is created with the save label, so the left bar item reads Save while still
        // acting as the way off the screen.
        val saveButton = createNavigationBarBackButton(context, R.string.save).apply {
            setOnClickListener {
                val updatedValue = indicatorsSettingsFragment.updatedIndicatorsSettingsItem()

                // Equality with the stored item decides whether anything is sent, so unchanged
                // settings skip the device round trip entirely.
                if (updatedValue == prdSettings.indicatorSettingsItem) {
                    pop()
                } else {
                    // Disabling the button stops a second tap from starting a parallel save. It is
                    // enabled again at the start of the completion, whatever the outcome.
                    isEnabled = false
                    indicatorsSettingsFragment.showLoadingView().isInteractive(false)
                    // The fragment is held only weakly while the save runs, so a late callback
                    // does not keep a closed screen alive. get() then yields null and the loading
                    // view and error prompt are skipped, but pop() below still runs on success.
                    val indicatorsSettingsFragmentWeakReference = WeakReference(indicatorsSettingsFragment)

                    saveIndicatorsSettingsWith(updatedValue) { isOkay ->
                        isEnabled = true
                        indicatorsSettingsFragmentWeakReference.get()?.apply {
                            hideLoadingView().isInteractive(true)
                            if (!isOkay) {
                                showErrorOnSaveFrom(childFragmentManager, this.context)
                            }
                        }
                        indicatorsSettingsFragmentWeakReference.clear()

                        if (isOkay) {
                            pop()
                        }
                    }
                }
            }
        }

        val navigationChildItem = NavigationChildItem(
            fragment = indicatorsSettingsFragment,
            leftItems = listOf(saveButton),
            isBarShown = true
        )

        fragment.parentFragment?.let { parent ->
            navigationController(parent)?.push(navigationChildItem)
        }

        indicatorsSettingsFragment
    } else {
        null
    }
}

/**
 * Pushes the display screen with a Save button. A null edited item counts as no change and just
 * pops to root. After a successful save, a change of the zero-nine mode flag shows a warning
 * prompt in the caller's child fragment manager before the screen pops.
 */
fun showDisplaySettingsFrom(fragment: Fragment): DisplaySettingsFragment? {
    val context = fragment.context

    return if (context != null) {
        val displaySettingsFragment = createDisplaySettingsFragment()
        val pop = {
            fragment.parentFragment?.let { parent ->
                navigationController(parent)?.popToRoot()
            }
        }
        val saveButton = createNavigationBarBackButton(context, R.string.save).apply {
            setOnClickListener {
                // firmwareVersionText is overwritten with the stored value, so a difference in
                // that read-only text never counts as an edit and never reaches the device.
                val updatedValue = displaySettingsFragment.updatedDisplaySettingsItem()?.copy(
                    firmwareVersionText = prdSettings.displaySettingsItem.firmwareVersionText
                )

                writeDebugLog("DisplaySettingsFragment saveButton onClick=$updatedValue")
                if (updatedValue == null || updatedValue == prdSettings.displaySettingsItem) {
                    pop()
                } else {
                    isEnabled = false
                    displaySettingsFragment.showLoadingView().isInteractive(false)
                    val displaySettingsFragmentWeakReference = WeakReference(displaySettingsFragment)

                    // Both flags are read before saving because saveDisplaySettingsWith replaces
                    // prdSettings.displaySettingsItem on success; reading the old flag afterwards
                    // would always match the new one and the warning would never show. Example:
                    // stored false, edited true, save succeeds, so the flags differ and the
                    // warning appears.
                    val isZeroNineModeEnabled = prdSettings.displaySettingsItem.units.isZeroNineModeEnabled
                    val isUpdatedZeroNineModeEnabled = updatedValue.units.isZeroNineModeEnabled

                    saveDisplaySettingsWith(updatedValue) { isOkay ->
                        isEnabled = true
                        displaySettingsFragmentWeakReference.get()?.apply {
                            hideLoadingView().isInteractive(true)
                            if (!isOkay) {
                                showErrorOnSaveFrom(childFragmentManager, this.context)
                            }
                        }
                        displaySettingsFragmentWeakReference.clear()

                        // warn the user once the zero nine mode has been changed
                        if (isOkay && isZeroNineModeEnabled != isUpdatedZeroNineModeEnabled) {
                            // The prompt is attached to the caller fragment rather than the
                            // display screen, because the display screen is popped right after it.
                            showSimplePromptFragment(fragment.childFragmentManager)?.let { prompt ->
                                prompt.title(fragment.getString(R.string.warning))
                                    .subtitle(fragment.getString(R.string.after_changing_zero_nine_mode_warning_message))
                                    .positiveButton(fragment.getString(R.string.ok))
                                    .subtitleText(4)
                                    .onWillTriggerPositiveAction(DisplaySettingsDismiss)
                            }
                        }

                        if (isOkay) {
                            pop()
                        }
                    }
                }
            }
        }

        val navigationChildItem = NavigationChildItem(
            fragment = displaySettingsFragment,
            leftItems = listOf(saveButton),
            isBarShown = true
        )

        fragment.parentFragment?.let { parent ->
            navigationController(parent)?.push(navigationChildItem)
        }

        displaySettingsFragment
    } else {
        null
    }
}

/**
 * Pushes the alarms screen. Save first converts the edited item with relativeValuesFor, and a null
 * or unchanged result just pops to root. Otherwise hasValidationErrors runs; when it finds
 * problems it shows them and leaves the user on the screen. Only a clean item is sent through
 * saveAlarmsSettingsWith. The pop hides the soft keyboard first.
 */
fun showAlarmsSettingsFrom(fragment: Fragment): AlarmsSettingsFragment? {
    val context = fragment.context

    return if (context != null) {
        val alarmsSettingsFragment = createAlarmsSettingsFragment()
        val pop = {
            hideKeyboardFrom(fragment.activity)
            fragment.parentFragment?.let { parent ->
                navigationController(parent)?.popToRoot()
            }
        }
        val saveButton = createNavigationBarBackButton(context, R.string.save).apply {
            setOnClickListener {
                // relativeValuesFor reads prdSettings.draftZeroNineLevels, so levels from the
                // zero-nine editor that are not yet saved take part in this comparison. A draft
                // that differs from the stored levels makes the item differ even when nothing else
                // on the screen changed.
                val updatedValue = alarmsSettingsFragment.updatedAlarmsSettingsItem().relativeValuesFor()

                writeDebugLog("AlarmsSettingsFragment saveButton onClick $updatedValue")
                // Only when the converted item differs is hasValidationErrors called. It gets no
                // item, so it checks the fragment's raw edited item, not the converted one. It
                // also returns true when the fragment has no context, which keeps the screen open.
                if (updatedValue == null || updatedValue == prdSettings.alarmsSettingsItem) {
                    pop()
                } else if (alarmsSettingsFragment.hasValidationErrors()) {
                    // do nothing and keep user on current page
                } else {
                    isEnabled = false
                    // The saving flag, the loading view and the interactivity are all set before
                    // the save and reset together in the completion.
                    alarmsSettingsFragment.isSaving(true).showLoadingView().isInteractive(false)
                    val alarmsSettingsFragmentWeakReference = WeakReference(alarmsSettingsFragment)

                    saveAlarmsSettingsWith(updatedValue) { isOkay ->
                        isEnabled = true
                        alarmsSettingsFragmentWeakReference.get()?.apply {
                            isSaving(false).hideLoadingView().isInteractive(true)
                            // The error prompt uses the fragment's child fragment manager, so it
                            // is shown only while the fragment is still added.
                            if (!isOkay && isAdded) {
                                showErrorOnSaveFrom(childFragmentManager, this.context)
                            }
                        }
                        alarmsSettingsFragmentWeakReference.clear()

                        if (isOkay) {
                            pop()
                        }
                    }
                }
            }
        }

        val navigationChildItem = NavigationChildItem(
            fragment = alarmsSettingsFragment,
            leftItems = listOf(saveButton),
            isBarShown = true
        )

        fragment.parentFragment?.let { parent ->
            navigationController(parent)?.push(navigationChildItem)
        }

        alarmsSettingsFragment
    } else {
        null
    }
}

/**
 * Pushes the zero-nine level editor. Unlike the settings screens, it pops one level, back to the
 * screen below, instead of to the root. Nothing is sent to the device from here.
 */
fun showLevelZeroNineAlarmsEditor(fragment: Fragment): LevelZeroNineAlarmsEditorFragment? {
    val context = fragment.context

    return if (context != null) {
        val levelZeroNineAlarmsEditorFragment = createLevelZeroNineAlarmsEditorFragment()
        val pop = {
            hideKeyboardFrom(fragment.activity)
            fragment.parentFragment?.let { parent ->
                navigationController(parent)?.pop()
            }
        }
        val button = createNavigationBarBackButton(context, R.string.save).apply {
            // The editor's own will-pop hook gets the same pop, so leaving through the fragment
            // hides the keyboard and pops one level just as the button does.
            levelZeroNineAlarmsEditorFragment.onWillPop {
                pop()
            }
            setOnClickListener {
                // The edited levels are kept as a draft and applied when the alarms settings are saved.
                val updatedItem = levelZeroNineAlarmsEditorFragment.updatedLevelZeroNineAlarmsEditorItem()
                if (updatedItem != null) {
                    // Each text is parsed with the default-locale NumberFormat, and entries that
                    // throw become null and are dropped. Example in an English locale: "0.5", "2"
                    // and "x" give 0.5 and 2.0, so two values remain from three inputs.
                    val updatedLevelsConverted = updatedItem.inputItems.mapNotNull { inputItem ->
                        val number = try {
                            NumberFormat.getInstance().parse(inputItem.valueText)
                        } catch (e: Throwable) {
                            null
                        }
                        number?.toFloat()
                    }

                    // The draft is stored only when every input parsed; one bad entry discards the
                    // whole edit, and the editor still pops below. On success the levels are
                    // converted with relativeMicroSvValuesFor and the fragment's saved callback
                    // runs.
                    if (updatedLevelsConverted.size == updatedItem.inputItems.size) {
                        prdSettings.draftZeroNineLevels = relativeMicroSvValuesFor(updatedLevelsConverted)
                        levelZeroNineAlarmsEditorFragment.performOnSavedCallback()
                    }
                }

                // The listener is removed before popping, so a repeated tap during the pop does
                // not parse and pop a second time.
                setOnClickListener(null)
                pop()
            }
        }

        val navigationChildItem = NavigationChildItem(
            fragment = levelZeroNineAlarmsEditorFragment,
            leftItems = listOf(button),
            isBarShown = true
        )

        fragment.parentFragment?.let { parent ->
            navigationController(parent)?.push(navigationChildItem)
        }

        levelZeroNineAlarmsEditorFragment
    } else {
        null
    }
}
/**
 * Read-only about screen whose back button hides the keyboard and pops to root.
 */
fun showAboutSettingsFrom(fragment: Fragment): AboutSettingsFragment? {
    val context = fragment.context

    return if (context != null) {
        val aboutSettingsFragment = createAboutSettingsFragment()
        val pop = {
            hideKeyboardFrom(fragment.activity)
            fragment.parentFragment?.let { parent ->
                navigationController(parent)?.popToRoot()
            }
        }
        val backButton = createNavigationBarBackButton(context).apply {
            setOnClickListener {
                pop()
            }
        }
        val navigationChildItem = NavigationChildItem(
            fragment = aboutSettingsFragment,
            leftItems = listOf(backButton),
            isBarShown = true
        )
        fragment.parentFragment?.let { parent ->
            navigationController(parent)?.push(navigationChildItem)
        }
        aboutSettingsFragment
    } else {
        null
    }
}

/**
 * Bluetooth settings screen, pushed the same way as the about screen, with a back button that pops
 * to root.
 */
fun showBluetoothSettingsFrom(fragment: Fragment): BluetoothSettingsFragment? {
    val context = fragment.context

    return if (context != null) {
        val aboutSettingsFragment = createBluetoothSettingsFragment()
        val pop = {
            hideKeyboardFrom(fragment.activity)
            fragment.parentFragment?.let { parent ->
                navigationController(parent)?.popToRoot()
            }
        }
        val backButton = createNavigationBarBackButton(context).apply {
            setOnClickListener {
                pop()
            }
        }
        val navigationChildItem = NavigationChildItem(
            fragment = aboutSettingsFragment,
            leftItems = listOf(backButton),
            isBarShown = true
        )
        fragment.parentFragment?.let { parent ->
            navigationController(parent)?.push(navigationChildItem)
        }
        aboutSettingsFragment
    } else {
        null
    }
}

/**
 * Pushes the battery screen. Unlike indicators and display, Save here checks only for a null
 * edited item before calling saveBatterySettingsWith. An unchanged item still reaches that
 * function, which then completes at once with true and pops.
 */
fun showBatterySettingsFrom(fragment: Fragment): BatterySettingsFragment? {
    val context = fragment.context

    return if (context != null) {
        val batterySettingsFragment = createBatterySettingsFragment()
        val pop = {
            hideKeyboardFrom(fragment.activity)
            fragment.parentFragment?.let { parent ->
                navigationController(parent)?.popToRoot()
            }
        }
        val saveButton = createNavigationBarBackButton(context, R.string.save).apply {
            setOnClickListener {
                val updatedValue = batterySettingsFragment.updatedBatterySettingsItem()

                if (updatedValue == null) {
                    pop()
                } else {
                    isEnabled = false
                    batterySettingsFragment.showLoadingView().isInteractive(false)
                    val batterySettingsFragmentWeakReference = WeakReference(batterySettingsFragment)

                    saveBatterySettingsWith(updatedValue) { isOkay ->
                        isEnabled = true
                        batterySettingsFragmentWeakReference.get()?.apply {
                            hideLoadingView().isInteractive(true)
                            if (!isOkay) {
                                showErrorOnSaveFrom(childFragmentManager, this.context)
                            }
                        }
                        batterySettingsFragmentWeakReference.clear()

                        if (isOkay) {
                            pop()
                        }
                    }
                }
            }
        }

        val navigationChildItem = NavigationChildItem(
            fragment = batterySettingsFragment,
            leftItems = listOf(saveButton),
            isBarShown = true
        )

        fragment.parentFragment?.let { parent ->
            navigationController(parent)?.push(navigationChildItem)
        }

        batterySettingsFragment
    } else {
        null
    }
}

/**
 * Same save pattern as battery, for the date and time screen. A null edited item pops. Anything
 * else goes to saveDateTimeSettingsWith, which reports false when the entered fields cannot become
 * DateTimeData; the user then stays on the screen with an error prompt.
 */
fun showDateTimeSettingsFrom(fragment: Fragment): DateTimeSettingsFragment? {
    val context = fragment.context

    return if (context != null) {
        val dateTimeSettingsFragment = createDateTimeSettingsFragment()
        val pop = {
            hideKeyboardFrom(fragment.activity)
            fragment.parentFragment?.let { parent ->
                navigationController(parent)?.popToRoot()
            }
        }
        val saveButton = createNavigationBarBackButton(context, R.string.save).apply {
            setOnClickListener {
                val updatedValue = dateTimeSettingsFragment.updatedDateTimeSettingsItem()

                if (updatedValue == null) {
                    pop()
                } else {
                    isEnabled = false
                    dateTimeSettingsFragment.showLoadingView().isInteractive(false)
                    val dateTimeSettingsFragmentWeakReference = WeakReference(dateTimeSettingsFragment)

                    writeDebugLog("SettingsFlow showDateTimeSettingsFrom DateTimeSettingsFragment saveButton setOnClickListener")
                    saveDateTimeSettingsWith(updatedValue) { isOkay ->
                        writeDebugLog("SettingsFlow DateTimeSettingsFragment saveDateTimeSettingsWith isOkay=$isOkay")
                        isEnabled = true
                        dateTimeSettingsFragmentWeakReference.get()?.apply {
                            hideLoadingView().isInteractive(true)
                            if (!isOkay) {
                                showErrorOnSaveFrom(childFragmentManager, this.context)
                            }
                        }
                        dateTimeSettingsFragmentWeakReference.clear()

                        if (isOkay) {
                            pop()
                        }
                    }
                }
            }
        }

        val navigationChildItem = NavigationChildItem(
            fragment = dateTimeSettingsFragment,
            leftItems = listOf(saveButton),
            isBarShown = true
        )

        fragment.parentFragment?.let { parent ->
            navigationController(parent)?.push(navigationChildItem)
        }

        dateTimeSettingsFragment
    } else {
        null
    }
}

/**
 * Pushes the custom messages screen. Save sends only the messages that changed. The screen's show
 * and hide actions are wired to ShowCustomMessagesSettingsInfoHandler and
 * HideCustomMessageInfoHandler after the push.
 */
fun showCustomMessagesSettingsFrom(fragment: Fragment): CustomMessagesSettingsFragment? {
    val context = fragment.context

    return if (context != null) {
        val customMessagesSettingsFragment = createCustomMessagesSettingsFragment()
        val pop = {
            hideKeyboardFrom(fragment.activity)
            fragment.parentFragment?.let { parent ->
                navigationController(parent)?.popToRoot()
            }
        }
        val saveButton = createNavigationBarBackButton(context, R.string.save).apply {
            setOnClickListener {
                // The keyboard is closed before the fields are read.
                hideKeyboardFrom(customMessagesSettingsFragment.activity)

                // An edited message is kept only when a stored item with the same id exists and
                // differs from it; ids missing from the stored list are dropped. Example: stored
                // ids 1, 2 and 3; edited 1 unchanged, 2 changed, 9 new; only message 2 is sent.
                val updatedValue = customMessagesSettingsFragment.updatedCustomMessagesSettingsItem().items.mapNotNull { fragmentItem ->
                    val prdSettingsItemIndex = prdSettings.customMessagesSettingsItem.items.indexOfFirst { prdSettingItem ->
                        prdSettingItem.id == fragmentItem.id
                    }
                    if (prdSettingsItemIndex >= 0 && prdSettings.customMessagesSettingsItem.items[prdSettingsItemIndex] != fragmentItem) {
                        fragmentItem
                    } else {
                        null
                    }
                }

                // An empty result means there is nothing to send, so the screen just pops to root.
                if (updatedValue.isEmpty()) {
                    pop()
                } else {
                    isEnabled = false
                    customMessagesSettingsFragment.showLoadingView().isInteractive(false)
                    val customMessagesSettingsFragmentWeakReference = WeakReference(customMessagesSettingsFragment)

                    saveCustomMessagesSettingsWith(updatedValue) { isOkay ->
                        isEnabled = true
                        customMessagesSettingsFragmentWeakReference.get()?.apply {
                            hideLoadingView().isInteractive(true)
                            if (!isOkay) {
                                showErrorOnSaveFrom(childFragmentManager, this.context)
                            }
                        }
                        customMessagesSettingsFragmentWeakReference.clear()

                        if (isOkay) {
                            pop()
                        }
                    }
                }
            }
        }

        val navigationChildItem = NavigationChildItem(
            fragment = customMessagesSettingsFragment,
            leftItems = listOf(saveButton),
            isBarShown = true
        )

        fragment.parentFragment?.let { parent ->
            navigationController(parent)?.push(navigationChildItem)
        }

        customMessagesSettingsFragment
            .onWillShowCustomMessageOnPrd(ShowCustomMessagesSettingsInfoHandler)
            .onWillHideCustomMessageOnPrd(HideCustomMessageInfoHandler)

        customMessagesSettingsFragment
    } else {
        null
    }
}

/**
 * Pushes the supervision screen. When supervision is enabled, Save validates the edited item,
 * shows a toast for the first failing field and stays on the screen. When it is disabled, bad host
 * or port values fall back to the stored ones instead of blocking. On success the values are also
 * copied to the connected PRD's stored supervision and display item.
 */
fun showSupervisionSettingsFrom(fragment: Fragment): SupervisionSettingsFragment? {
    val context = fragment.context

    return if (context != null) {
        val supervisionSettingsFragment = createSupervisionSettingsFragment()
        val pop = {
            hideKeyboardFrom(fragment.activity)
            fragment.parentFragment?.let { parent ->
                navigationController(parent)?.popToRoot()
            }
        }
        val saveButton = createNavigationBarBackButton(context, R.string.save).apply {
            setOnClickListener {
                hideKeyboardFrom(supervisionSettingsFragment.activity)
                val updatedValue = supervisionSettingsFragment.updatedSupervisionSettingsItem()

                // A null or unchanged item pops without validation or device traffic.
                if (updatedValue == null || updatedValue == prdSettings.supervisionSettingsItem) {
                    pop()
                } else {
                    // The checks run in a fixed order: host URL, port format, port zero, username,
                    // password. Only the toast of the first failure is shown.
                    if (updatedValue.spirViewIsEnabled) {
                        val isValidHostUrl = updatedValue.brinovanSupervisionUrl.isValidHostUrl()
                        if (!isValidHostUrl) {
                            supervisionSettingsFragment.context?.notifyOnShowCustomToast(supervisionSettingsFragment.getString(R.string.invalid_spirview_host_url_warning))
                            return@setOnClickListener
                        }

                        val isValidPortNumber = updatedValue.brinovanSupervisionPort.isValidPortNumber()
                        if (!isValidPortNumber) {
                            supervisionSettingsFragment.context?.notifyOnShowCustomToast(supervisionSettingsFragment.getString(R.string.invalid_spirview_port_number))
                            return@setOnClickListener
                        }

                        // toInt() runs only after isValidPortNumber accepted the text. If the text
                        // reaching here is "0", this separate check stops the save.
                        val valuePort = updatedValue.brinovanSupervisionPort.toInt()
                        if (valuePort == 0) {
                            supervisionSettingsFragment.context?.notifyOnShowCustomToast(supervisionSettingsFragment.getString(R.string.invalid_spirview_port_number))
                            return@setOnClickListener
                        }

                        if (updatedValue.brinovanSupervisionUsername.isEmpty()) {
                            supervisionSettingsFragment.context?.notifyOnShowCustomToast(supervisionSettingsFragment.getString(R.string.invalid_spirview_username))
                            return@setOnClickListener
                        }

                        if (updatedValue.brinovanSupervisionPassword.isEmpty()) {
                            supervisionSettingsFragment.context?.notifyOnShowCustomToast(supervisionSettingsFragment.getString(R.string.invalid_spirview_password))
                            return@setOnClickListener
                        }
                    } else {
                        // With supervision disabled, a non-empty but invalid URL or port is
                        // replaced by the stored value rather than rejected, while empty values
                        // pass through unchanged. This changes updatedValue itself, and that item
                        // is what gets saved.
                        if (updatedValue.brinovanSupervisionUrl.isNotEmpty() && !updatedValue.brinovanSupervisionUrl.isValidHostUrl()) {
                            updatedValue.brinovanSupervisionUrl = prdSettings.supervisionSettingsItem.brinovanSupervisionUrl
                        }
                        if (updatedValue.brinovanSupervisionPort.isNotEmpty() && !updatedValue.brinovanSupervisionPort.isValidPortNumber()) {
                            updatedValue.brinovanSupervisionPort = prdSettings.supervisionSettingsItem.brinovanSupervisionPort
                        }
                    }

                    isEnabled = false
                    supervisionSettingsFragment.showLoadingView().isInteractive(false)
                    val supervisionSettingsFragmentWeakReference = WeakReference(supervisionSettingsFragment)

                    saveSupervisionSettingsWith(updatedValue) { isOkay ->
                        isEnabled = true

                        supervisionSettingsFragmentWeakReference.get()?.apply {
                            hideLoadingView().isInteractive(true)
                            if (!isOkay) {
                                showErrorOnSaveFrom(childFragmentManager, this.context)
                            } else if (this.context != null) {
                                // Keep the entered supervision values for the connected PRD
                                val connectedPrdSupervision =
                                    getConnectedPrdSupervision(context)
                                connectedPrdSupervision.brinovanSupervisionUrl =
                                    updatedValue.brinovanSupervisionUrl
                                connectedPrdSupervision.brinovanSupervisionPort =
                                    updatedValue.brinovanSupervisionPort
                                connectedPrdSupervision.brinovanSupervisionUsername =
                                    updatedValue.brinovanSupervisionUsername
                                connectedPrdSupervision.brinovanSupervisionPassword =
                                    updatedValue.brinovanSupervisionPassword

                                // The connected PRD's display item may be null, and then its
                                // supervision flag stays as it was. This block runs only when the
                                // save succeeded and the fragment still has a context.
                                getConnectedPrdDisplayItem(this.context)
                                    ?.supervisionEnabled = updatedValue.spirViewIsEnabled
                            }
                        }
                        supervisionSettingsFragmentWeakReference.clear()

                        if (isOkay) {
                            pop()
                        }
                    }
                }
            }
        }

        val navigationChildItem = NavigationChildItem(
            fragment = supervisionSettingsFragment,
            leftItems = listOf(saveButton),
            isBarShown = true
        )

        fragment.parentFragment?.let { parent ->
            navigationController(parent)?.push(navigationChildItem)
        }

        supervisionSettingsFragment
    } else {
        null
    }
}

/**
 * Pushes the reachback screen, returning null through context?.let when there is no context.
 * Inside the click listener the view parameter is named v, so it still refers to the context. The
 * sender name and email are read from and written to that context.
 */
fun showReachbackSettingsFrom(fragment: Fragment): ReachbackSettingsFragment? {
    val context = fragment.context

    return context?.let {
        val reachbackSettingsFragment = createReachbackSettingsFragment()
        val pop = {
            hideKeyboardFrom(fragment.activity)
            fragment.parentFragment?.let { parent ->
                navigationController(parent)?.popToRoot()
            }
        }
        val saveButton = createNavigationBarBackButton(it, R.string.save).apply {
            setOnClickListener {v ->
                val senderName = reachbackSettingsFragment.getSenderName()
                val senderEmail = reachbackSettingsFragment.getSenderEmail()

                val reachbackSenderName = getReachbackSenderName(it)
                val reachbackSenderEmail = getReachbackSenderEmail(it)

                val updatedValue = reachbackSettingsFragment.getUpdatedValues()

                // Popping without saving needs every part unchanged and also non-empty emails,
                // sender name and sender email. If any of those is empty, the code goes on to
                // senderValuesOk even when nothing changed. Example: nothing edited but the email
                // list is empty, so the validation path runs.
                if( prdSettings.reachbackSettingsItem == updatedValue &&
                    reachbackSenderName == senderName &&
                    reachbackSenderEmail == senderEmail &&
                    updatedValue.emails.isNotEmpty() &&
                    senderName.isNotEmpty() &&
                    senderEmail.isNotEmpty() ) {
                    pop()
                } else {
                    // A false result returns before any state changes: the button stays enabled,
                    // no loading view is shown, and the user stays on the screen.
                    if (!reachbackSettingsFragment.senderValuesOk())
                        return@setOnClickListener

                    isEnabled = false
                    reachbackSettingsFragment.showLoadingView().isInteractive(false)
                    val reachbackSettingsFragmentWeakReference =
                        WeakReference(reachbackSettingsFragment)

                    // The completion updates the connected PRD's reachback info and stores the
                    // sender name and email whatever isOkay is; only the error prompt and the pop
                    // depend on the result.
                    saveRadResponderUsability(updatedValue.isRadResponderEnabled, updatedValue.emails, updatedValue.mobilePhoneNumbers){ isOkay ->
                        val connectedPrdInfo = getConnectedPrdInfo()
                        // The reachback info counts as enabled when Rad Responder is on or at
                        // least one email or phone number is present. Example: Rad Responder off,
                        // no emails and one phone number, so it is enabled.
                        val userAreaAddressAlarms = UserAreaReachbackInfo(
                            isEnabled = updatedValue.isRadResponderEnabled || updatedValue.emails.isNotEmpty()
                                    || updatedValue.mobilePhoneNumbers.isNotEmpty(),
                            phoneNumbers = updatedValue.mobilePhoneNumbers,
                            emailAddresses = updatedValue.emails,
                            isRadResponderEnabled = updatedValue.isRadResponderEnabled
                        )
                        connectedPrdInfo.userAreaReachbackInfo = userAreaAddressAlarms

                        setReachbackSenderName(it,senderName)
                        setReachbackSenderEmail(it,senderEmail)

                        isEnabled = true
                        reachbackSettingsFragmentWeakReference.get()?.apply {
                            hideLoadingView().isInteractive(true)
                            if(!isOkay)
                                showErrorOnSaveFrom(childFragmentManager, this.context)
                        }
                        reachbackSettingsFragmentWeakReference.clear()
                        if (isOkay) {
                            pop()
                        }
                    }
                }
            }
        }
        val navigationChildItem = NavigationChildItem(
            fragment = reachbackSettingsFragment,
            leftItems = listOf(saveButton),
            isBarShown = true
        )
        fragment.parentFragment?.let { parent ->
            navigationController(parent)?.push(navigationChildItem)
        }

        reachbackSettingsFragment
    }
}

/**
 * Pushes the Rad Responder screen. Its back button calls the fragment's performOnSaved and then
 * pops one level. No device call is made here.
 */
fun showRadResponderSettingsFrom(fragment: Fragment): RadResponderSettingsFragment? {
    val context = fragment.context

    return if (context != null) {
        val radResponderSettingsFragment = createRadResponderSettingsFragment()
        val pop = {
            hideKeyboardFrom(fragment.activity)
            fragment.parentFragment?.let { parent ->
                navigationController(parent)?.pop()
            }
        }
        val backButton = createNavigationBarBackButton(context).apply {
            setOnClickListener {
                radResponderSettingsFragment.performOnSaved()

                pop()
            }
        }

        val navigationChildItem = NavigationChildItem(
            fragment = radResponderSettingsFragment,
            leftItems = listOf(backButton),
            isBarShown = true
        )

        fragment.parentFragment?.let { parent ->
            navigationController(parent)?.push(navigationChildItem)
        }

        radResponderSettingsFragment
    } else {
        null
    }
}

/**
 * Pushes the contacts editor, handing on the caller only if it is a ReachbackSettingsFragment,
 * otherwise null. The back button will not leave while inputsOk is false; otherwise performOnSaved
 * runs and the editor pops one level.
 */
fun showManageReachbackContactsFrom(fragment: Fragment): ManageReachbackContactsFragment? {
    val context = fragment.context

    return if (context != null) {
        val reachbackSettingsFragment = (fragment as? ReachbackSettingsFragment)
        val manageReachbackContactsFragment = createManageReachbackContactsFragment(reachbackSettingsFragment)
        val pop = {
            hideKeyboardFrom(fragment.activity)
            fragment.parentFragment?.let { parent ->
                navigationController(parent)?.pop()
            }
        }
        val backButton = createNavigationBarBackButton(context).apply {
            setOnClickListener {

                if (!manageReachbackContactsFragment.inputsOk()) {
                    return@setOnClickListener
                }

                manageReachbackContactsFragment.performOnSaved()

                pop()
            }
        }

        val navigationChildItem = NavigationChildItem(
            fragment = manageReachbackContactsFragment,
            leftItems = listOf(backButton),
            isBarShown = true
        )

        fragment.parentFragment?.let { parent ->
            navigationController(parent)?.push(navigationChildItem)
        }

        manageReachbackContactsFragment

    } else {
        null
    }
}

/**
 * Launches a web page for user to register a new Rad Responder account.
 */
fun showRadResponderRegistrationWebPageFrom(fragment: Fragment): Boolean {
    // Opens the registration URL from string resources with an ACTION_VIEW intent. Returns false
    // without a context, and true once startActivity has returned.
    return fragment.context?.let { neutralContext ->
        val rebaChProduitsUrl = neutralContext.getString(R.string.rad_responder_register_url)
        neutralContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(rebaChProduitsUrl)))
        true
    } ?: false
}

/**
 * Debug screen with a back button labelled from R.string.back; it pops one level instead of to
 * root.
 */
fun showDebugSettingsFrom(fragment: Fragment): DebugSettingsFragment? {
    val context = fragment.context

    return if (context != null) {
        val debugSettingsFragment = createDebugSettingsFragment()
        val pop = {
            hideKeyboardFrom(fragment.activity)
            fragment.parentFragment?.let { parent ->
                navigationController(parent)?.pop()
            }
        }
        val backButton = createNavigationBarBackButton(context, R.string.back).apply {
            setOnClickListener {
                pop()
            }
        }

        val navigationChildItem = NavigationChildItem(
            fragment = debugSettingsFragment,
            leftItems = listOf(backButton),
            isBarShown = true
        )

        fragment.parentFragment?.let { parent ->
            navigationController(parent)?.push(navigationChildItem)
        }

        debugSettingsFragment
    } else {
        null
    }
}

/**
 * Converts the screen's alarm values into the unit stored in prdSettings.unit and fills in the
 * zero-nine fields. Each value/unit pair is rounded to one decimal, converted by
 * relativeMicroSvValue from its own unit code and rounded to five decimals. It is then paired with
 * the unit code that relativeValueOf picks for the converted value. A null receiver returns null.
 */
fun AlarmsSettingsItem?.relativeValuesFor(): AlarmsSettingsItem? {
    return this?.let { alarms ->
        val microSvUnit = prdSettings.unit.toDoseMeasureUnit()
        // The zero-nine flag comes from the stored settings, not from the edited item, so it
        // reflects what saveDisplaySettingsWith last stored.
        val isZeroNineModeEnabled = prdSettings.alarmsSettingsItem.isZeroNineModeEnabled

        val microSvDataHighBackground = relativeMicroSvValue(alarms.doseRate.highBackground.second.toByte(), microSvUnit, alarms.doseRate.highBackground.first.toFloat().round(1)).round(5)
        val microSvDataLow = relativeMicroSvValue(alarms.doseRate.low.second.toByte(), microSvUnit, alarms.doseRate.low.first.toFloat().round(1)).round(5)
        // In zero-nine mode the high and danger dose rates do not come from the screen. The stored
        // values are reused without conversion, while their unit codes are still recomputed with
        // relativeValueOf below.
        val microSvDataHigh = if (isZeroNineModeEnabled) prdSettings.alarmsSettingsItem.doseRate.high.first.toFloat() else relativeMicroSvValue(alarms.doseRate.high.second.toByte(), microSvUnit, alarms.doseRate.high.first.toFloat().round(1)).round(5)
        val microSvDataDanger = if (isZeroNineModeEnabled) prdSettings.alarmsSettingsItem.doseRate.danger.first.toFloat() else relativeMicroSvValue(alarms.doseRate.danger.second.toByte(), microSvUnit, alarms.doseRate.danger.first.toFloat().round(1)).round(5)
        val microSvDataHighDose = relativeMicroSvValue(alarms.dose.high.second.toByte(), microSvUnit, alarms.dose.high.first.toFloat().round(1)).round(5)
        val microSvDataDangerDose = relativeMicroSvValue(alarms.dose.danger.second.toByte(), microSvUnit, alarms.dose.danger.first.toFloat().round(1)).round(5)

        // In zero-nine mode the screen's indices are shifted up by one before storing, so a
        // selected high index of 2 is stored as 3. Outside that mode the stored indices are kept
        // and the screen's are ignored.
        val microSvDataHighIndex = if (isZeroNineModeEnabled) alarms.zeroNineMode.indexOfHigh + 1 else prdSettings.alarmsSettingsItem.zeroNineMode.indexOfHigh
        val microSvDataDangerIndex = if (isZeroNineModeEnabled) alarms.zeroNineMode.indexOfDanger + 1 else prdSettings.alarmsSettingsItem.zeroNineMode.indexOfDanger

        // The copy keeps every field not listed. The levels come from
        // prdSettings.draftZeroNineLevels when it is set, otherwise from the stored levels, and
        // this is how an editor draft reaches the device.
        alarms.copy(
            unit = microSvUnit.value,
            doseRate = alarms.doseRate.copy(
                low = alarms.doseRate.low.copy(
                    first = microSvDataLow,
                    second = relativeValueOf(microSvDataLow, alarms.doseRate.low.second.toByte()).second.toByte()
                ),
                high = alarms.doseRate.high.copy(
                    first = microSvDataHigh,
                    second = relativeValueOf(microSvDataHigh, alarms.doseRate.high.second.toByte()).second.toByte()
                ),
                danger = alarms.doseRate.danger.copy(
                    first = microSvDataDanger,
                    second = relativeValueOf(microSvDataDanger, alarms.doseRate.danger.second.toByte()).second.toByte()
                ),
                highBackground = alarms.doseRate.highBackground.copy(
                    first = microSvDataHighBackground,
                    second = relativeValueOf(microSvDataHighBackground, alarms.doseRate.highBackground.second.toByte()).second.toByte()
                )
            ),
            dose = alarms.dose.copy(
                high = alarms.dose.high.copy(
                    first = microSvDataHighDose,
                    second = relativeValueOf(microSvDataHighDose, alarms.dose.high.second.toByte()).second.toByte()
                ),
                danger = alarms.dose.danger.copy(
                    first = microSvDataDangerDose,
                    second = relativeValueOf(microSvDataDangerDose, alarms.dose.danger.second.toByte()).second.toByte()
                )
            ),
            isZeroNineModeEnabled = isZeroNineModeEnabled,
            zeroNineMode = AlarmsSettingsZeroNineMode(
                levels = prdSettings.draftZeroNineLevels ?: prdSettings.alarmsSettingsItem.zeroNineMode.levels,
                indexOfHigh = microSvDataHighIndex,
                indexOfDanger = microSvDataDangerIndex
            )
        )
    }
}

/**
 * Prepares editor levels for storage. In sievert mode they are returned as entered; in roentgen
 * mode each one goes through relativeMicroSvValue with the source unit code fixed at 2.
 */
private fun relativeMicroSvValuesFor(levels: List<Float>): List<Float> {
    val microSvUnit = prdSettings.unit.toDoseMeasureUnit()
    return when (microSvUnit) {
        DoseMeasureUnit.SIEVERT -> levels.map { level -> level }
        DoseMeasureUnit.ROENTGEN -> levels.map { level -> relativeMicroSvValue(2, microSvUnit, level) }
    }
}

/**
 * Sends indicator settings unless they equal the stored ones; in that case completion runs at
 * once, on the calling thread, with true. The device result is posted to the Handler, and
 * prdSettings is updated inside that post, before completion, only when isOkay is true.
 */
private fun saveIndicatorsSettingsWith(newItem: IndicatorsSettingsItem, completion: (Boolean) -> Unit) {
    if (prdSettings.indicatorSettingsItem == newItem) {
        completion(true)
    } else {
        // The no-argument Handler binds to the Looper of the thread making this call. Called from
        // a click listener, the completion therefore comes back on the main thread.
        val handler = Handler()

        updateIndicatorsDataTo(newItem.toIndicatorsData()) { isOkay ->
            handler.post{
                if (isOkay) {
                    prdSettings.indicatorSettingsItem = newItem
                }

                completion(isOkay)
            }
        }
    }
}

/**
 * Same pattern as indicators, but with an explicit main-looper Handler. On success it stores the
 * new display item and also copies its zero-nine flag into prdSettings.alarmsSettingsItem, which
 * relativeValuesFor reads. Unlike indicators, prdSettings changes in the device callback itself,
 * before the post.
 */
private fun saveDisplaySettingsWith(newItem: DisplaySettingsItem, completion: (Boolean) -> Unit) {
    writeDebugLog("saveDisplaySettingsWith old=${prdSettings.displaySettingsItem}, new=$newItem")
    if (prdSettings.displaySettingsItem == newItem) {
        completion(true)
    } else {
        val handler = Handler(Looper.getMainLooper())

        updateDisplayDataTo(newItem.toDisplayData()) { isOkay ->
            writeDebugLog("saveDisplaySettingsWith updateDisplayDataTo isOkay=$isOkay")
            // The two stored items are updated together, so the next alarms conversion sees the
            // new zero-nine flag.
            if (isOkay) {
                prdSettings.displaySettingsItem = newItem
                prdSettings.alarmsSettingsItem.isZeroNineModeEnabled = newItem.units.isZeroNineModeEnabled
            }

            handler.post {
                completion(isOkay)
            }
        }
    }
}

/**
 * Sends alarm settings built by toAlarmsData. On success the stored alarms are replaced and any
 * zero-nine draft is cleared, so a later alarms save does not apply old editor levels again. On
 * failure the draft stays for the next attempt.
 */
private fun saveAlarmsSettingsWith(newItem: AlarmsSettingsItem, completion: (Boolean) -> Unit) {
    if (prdSettings.alarmsSettingsItem == newItem) {
        completion(true)
    } else {
        val handler = Handler()

        updateAlarmsDataTo(newItem.toAlarmsData()) { isOkay ->
            handler.post {
                if (isOkay) {

                    prdSettings.alarmsSettingsItem = newItem
                    prdSettings.draftZeroNineLevels = null
                }

                completion(isOkay)
            }
        }
    }
}

/**
 * The battery type goes to the device as the position of the selected text in optionTexts.
 * Example: options A, B, C with C selected gives 2. A text not in the list gives indexOf -1, which
 * becomes the byte -1.
 */
private fun saveBatterySettingsWith(newItem: BatterySettingsItem, completion: (Boolean) -> Unit) {
    if (prdSettings.batterySettingsItem == newItem) {
        completion(true)
    } else {
        val handler = Handler()

        updateBatteryType(
            newValue = newItem.optionTexts.indexOf(newItem.valueText).toByte(),
            completion = { isOkay ->
                handler.post {
                    if (isOkay) {
                        prdSettings.batterySettingsItem = newItem
                    }

                    completion(isOkay)
                }
            }
        )
    }
}

/**
 * Converts with toDateTimeData first; a null result completes with false at once, without a device
 * call or a post. On device success prdSettings is updated in the callback, and then completion is
 * posted to the calling thread's Handler.
 */
fun saveDateTimeSettingsWith(newItem: DateTimeSettingsItem, completion: (Boolean) -> Unit) {
    if (prdSettings.dateTimeSettingsItem == newItem) {
        completion(true)
    } else {
        val newValueData = newItem.toDateTimeData()
        writeDebugLog("SettingsFlow saveDateTimeSettingsWith newValue=${newValueData ?: "null"}")

        // Only a non-null DateTimeData is sent; the run block below handles the null case.
        newValueData?.let { validNewValueData ->
            val handler = Handler()

            updateDateTimeData(validNewValueData) { isOkay ->
                if (isOkay) {
                    prdSettings.dateTimeSettingsItem = newItem
                }

                handler.post {
                    completion(isOkay)
                }
            }
        } ?: run {
            completion(false)
        }
    }
}

/**
 * Packs the supervision settings into a JSON string through BrinovanSupervisionInfo and sends it.
 * Equal items complete at once with true.
 */
private fun saveSupervisionSettingsWith(newItem: SupervisionSettingsItem, completion: (Boolean) -> Unit) {
    if (prdSettings.supervisionSettingsItem == newItem) {
        completion(true)
    } else {
        // The port text is parsed with the default-locale NumberFormat, and a parse failure
        // becomes 0. Example: "8080" gives 8080 and "abc" gives 0; toInt() drops any fraction, so
        // "80.9" gives 80.
        val port = (try {
            NumberFormat.getInstance().parse(newItem.brinovanSupervisionPort)
        } catch (e: Throwable) {
            null
        })?.toInt() ?: 0
        val supervisionInfo = BrinovanSupervisionInfo(
            newItem.spirViewIsEnabled,
            ipServer = newItem.brinovanSupervisionUrl,
            ipPort = port,
            userLogin = newItem.brinovanSupervisionUsername,
            userPass = newItem.brinovanSupervisionPassword
        ).toJsonString()
        val handler = Handler()

        // The first argument is always true here. The enabled state travels inside the JSON,
        // through the first BrinovanSupervisionInfo field.
        updateSupervisionData(true, supervisionInfo) { isOkay ->
            if (isOkay) {
                prdSettings.supervisionSettingsItem = newItem
            }

            // completion runs first, and then the selected PRD's stored supervision is updated
            // only when isOkay is true. The connection is invalidated only when
            // updatePrdSupervision returns exactly true; a null or false result leaves it alone.
            handler.post {
                completion(isOkay)

                // The selected address is read inside the post, after completion has run; a null
                // address skips the stored PRD update.
                val selectedPrdAddress = getSelectedPrdAddress()
                if (isOkay && selectedPrdAddress != null) {
                    val updated =
                        updatePrdSupervision(selectedPrdAddress, newItem.copy())
                    if (updated == true) {
                        invalidateSPIRViewConnection()
                    }
                }
            }
        }
    }
}

/**
 * Flattens the discreet-mode, search-mode and headphone groups into one IndicatorsData, copying
 * each field one to one.
 */
private fun IndicatorsSettingsItem.toIndicatorsData(): IndicatorsData {
    return IndicatorsData(
        isSoundEnabledInDiscreetMode = discreetMode.isSoundEnabled,
        isLedEnabledInDiscreetMode = discreetMode.isLedEnabled,
        isChirpVibrationEnabledInSearchMode = searchMode.isChirpVibrationEnabled,
        isSoundEnabledInSearchMode = searchMode.isSoundEnabled,
        isLedEnabledInSearchMode = searchMode.isLedEnabled,
        headphoneVolume = headphone.volume
    )
}

/**
 * Builds DisplayData from the selected texts of the unit, search unit, trend curve and language
 * pickers, plus the behavior flags. Texts, not picker indices, are what is handed on.
 */
private fun DisplaySettingsItem.toDisplayData(): DisplayData {
    return DisplayData(
        measurementUnit = units.measurementUnit.selectedText,
        searchUnit = units.searchUnit.selectedText,
        isZeroNineModeEnabled = units.isZeroNineModeEnabled,
        shouldSearchAfterAcknowledgementOfAlarm = behavior.shouldSearchAfterAcknowledgementOfAlarm,
        shouldSleepDisplay = behavior.shouldSleepDisplay,
        timeOutToTurnOffDisplay = behavior.timeOutToTurnOffDisplay,
        shouldDisplayBackLight = behavior.shouldDisplayBackLight,
        showTrendCurveWhen = behavior.showTrendCurveOn.selectedText,
        language = language.selectedText,
        darkMode = behavior.darkMode,
        lockKeys = behavior.lockKeys
    )
}

/**
 * Builds device alarm data straight from the item's pairs, using each pair's first as the value
 * and its second as the unit code. The overall unit comes from prdSettings.unit, not from the
 * item's own unit field, and the high-background rate is handed over without its unit code.
 */
fun AlarmsSettingsItem.toAlarmsData(): AlarmsData {
    val unit = prdSettings.unit.toDoseMeasureUnit()
    return AlarmsData(
        LowAlarmsData(
            isSigmaEnabled = isSigmaEnabled,
            sigmaValue = sigmaValue,
            isDoseRateEnabled = isLowDoseRateAlarmEnabled,
            doseRateValue = doseRate.low.first.toFloat(),
            doseRateUnit = doseRate.low.second.toByte(),
            isVbsEnabled = isVbsEnabled,
            highBackgroundDoseRateValue = doseRate.highBackground.first.toFloat()
        ),
        DoseRateAlarmsData(
            isHighEnabled = isHighDoseRateAlarmEnabled,
            highValue = doseRate.high.first.toFloat(),
            highUnit = doseRate.high.second.toByte(),
            dangerValue = doseRate.danger.first.toFloat(),
            dangerUnit = doseRate.danger.second.toByte()
        ),
        DoseAlarmsData(
            isHighEnabled = isHighDoseAlarmEnabled,
            highValue = dose.high.first.toFloat(),
            highUnit = dose.high.second.toByte(),
            dangerValue = dose.danger.first.toFloat(),
            dangerUnit = dose.danger.second.toByte()
        ),
        unitOfMeasure = unit,
        zeroNineMode = ZeroNineModeAlarmsData(
            doseRateLevels = zeroNineMode.levels.map { it.toFloat() },
            indexOfHighDoseRateLevel = zeroNineMode.indexOfHigh,
            indexOfDangerDoseRateLevel = zeroNineMode.indexOfDanger
        )
    )
}

/**
 * Turns the date and time texts into DateTimeData. The date format, time format and timezone must
 * each be found in their option lists, and the timezone position must also be a valid PrdTimezone
 * index; if not, or if parsing fails, the result is null.
 */
fun DateTimeSettingsItem.toDateTimeData(): DateTimeData? {
    writeDebugLog("SettingsFlow DateTimeSettingsItem.toDateTimeData=$timezone")
    val dos = dateFormats.indexOf(dateFormat)
    val tos = timeFormats.indexOf(timeFormat)
    val timezoneIndex = timezones.indexOf(timezone)
    // timezones is matched to PrdTimezone by position. A position past the enum's last entry is
    // rejected here, so the values() lookup below cannot go out of range.
    val isTimezoneIndexValid = (0 until PrdTimezone.values().count()).contains(timezoneIndex)

    return if (dos >=0 && tos >= 0 && timezoneIndex >= 0 && isTimezoneIndexValid) {
        // The 24-hour check gets no context and decides only from the selected time format and its
        // options.
        val is24HourClockValueOk: Boolean = dateTimeSettingsValidator().is24HourFormat(
            context = null,
            selected = timeFormat,
            options = timeFormats
        )

        // Example: "DD/MM/YYYY" with a 24-hour clock becomes the pattern "dd/MM/yyyy HH:mm", and
        // with a 12-hour clock "dd/MM/yyyy h:mm a". Only capital D and Y are lowered; the rest of
        // the format text is used as is.
        val dateTimeFormatInfo = listOf(
            dateFormat.replace("D", "d").replace("Y", "y"),
            if (is24HourClockValueOk) "HH:mm" else "h:mm a",
        ).joinToString(separator = " ")

        // The date text, one space and the time text are joined in the same order as the pattern,
        // so both must follow the formats selected above.
        val dateTime = listOf(date, time).joinToString(separator = " ")
        val dateTimeObj = try {
            // The text is read in the PRD's selected timezone and the device's default locale, so
            // words such as the AM/PM marker must match that locale.
            SimpleDateFormat(dateTimeFormatInfo, Locale.getDefault()).apply {
                timeZone = PrdTimezone.values()[timezoneIndex].timeZone
            }.parse(dateTime)
        } catch (e: ParseException) {
            null
        }
        when {
            // The positions in the option lists are what get sent: time format index, date format
            // index and timezone index, followed by the parsed instant.
            dateTimeObj != null -> DateTimeData(
                tos.toByte(),
                dos.toByte(),
                timezoneIndex.toByte(),
                dateTimeObj
            )

            else -> null
        }
    } else {
        null
    }
}

/**
 * Returns true only when every character can be encoded as US-ASCII. Example: "Hello" gives true
 * and "Grüße" gives false.
 */
private fun String.isPureAscii(): Boolean {
    val asciiEncoder: CharsetEncoder = Charset.forName("US-ASCII").newEncoder()
    return asciiEncoder.canEncode(this)
}

/**
 * Sends every given message with no equality check. On success it replaces stored items that have
 * the same id, in place; entries whose id is not stored are ignored. The prdSettings update
 * happens in the device callback, and completion is then posted through the calling thread's
 * Handler.
 */
fun saveCustomMessagesSettingsWith(list: List<CustomMessageItem>, completion: (Boolean) -> Unit) {
    val messageCountLimit = prdSettings.customMessagesSettingsItem.messageCountLimit
    val handler = Handler()

    updateCustomMessages(
        list = list.map {
            it.toCustomMessage(messageCountLimit)
        },
        completion = { isOkay ->
            if (isOkay) {
                // The copy keeps the order and length of the stored list, so only positions with a
                // matching id change.
                val updatedItems = prdSettings.customMessagesSettingsItem.items.toMutableList()

                list.forEach { customMessageUpdateEntry ->
                    val index = prdSettings.customMessagesSettingsItem.items.indexOfFirst {
                        it.id == customMessageUpdateEntry.id
                    }

                    if (index >= 0) {
                        updatedItems[index] = customMessageUpdateEntry
                    }
                }

                prdSettings.customMessagesSettingsItem = prdSettings.customMessagesSettingsItem.copy(
                    items = updatedItems
                )
            }

            handler.post {
                completion(isOkay)
            }
        }
    )
}

/**
 * Converts one message to the device form. The usability flag is first applied from isEnabled,
 * then the Katagana flag is set from whether the text has any non-ASCII character. The text is cut
 * to messageCountLimit characters before UTF-8 encoding, so multi-byte characters can make the
 * byte count larger than the limit. Example: limit 3 and "héllo" give "hél", which is 4 bytes.
 */
private fun CustomMessageItem.toCustomMessage(messageCountLimit: Int): CustomMessage {
    val updatedFlags = updateCustomMessageFlagsForKatagana(
        updateCustomMessageFlagsForUsability(this.flags, this.isEnabled),
        this.messageText.isPureAscii().not()
    )
    return CustomMessage(
        option = this.id,
        data = this.messageText.take(messageCountLimit).toByteArray(Charsets.UTF_8),
        flags = updatedFlags
    )
}

/**
 * Shows the unable-to-save prompt. Returns true whenever both the manager and the context were
 * given, even if showSimplePromptFragment produced no prompt; otherwise it shows nothing and
 * returns false.
 */
fun showErrorOnSaveFrom(fragmentManager: FragmentManager?, context: Context? = null): Boolean {
    return if (fragmentManager != null && context != null) {
        showSimplePromptFragment(fragmentManager)?.let { prompt ->
            prompt.title(context.getString(R.string.error))
                .subtitle(context.getString(R.string.unable_to_save))
                .positiveButton(context.getString(R.string.ok))
                .subtitleText(4)
                .onWillTriggerPositiveAction(ErrorOnSaveDismiss)
        }

        true
    } else {
        false
    }
}

/**
 * Sends the Rad Responder flag with the email and phone lists unless all three equal the stored
 * reachback values; in that case completion runs at once with true. On success only those three
 * fields of prdSettings.reachbackSettingsItem change, and completion is posted to the calling
 * thread's Handler.
 */
fun saveRadResponderUsability(isEnabled: Boolean, emails: List<String>, mobilePhoneNumbers: List<String>,completion: (Boolean) -> Unit, ) {

    val currentReachbackSettingsItem = prdSettings.reachbackSettingsItem

    if (currentReachbackSettingsItem.isRadResponderEnabled == isEnabled &&
        currentReachbackSettingsItem.emails == emails &&
        currentReachbackSettingsItem.mobilePhoneNumbers == mobilePhoneNumbers
    ) {
        completion(true)
    } else {
        val handler = Handler()
        updateRadResponderUsability(isEnabled, emails, mobilePhoneNumbers) { isOkay ->
            if (isOkay) {
                prdSettings.reachbackSettingsItem = prdSettings.reachbackSettingsItem.copy(
                    isRadResponderEnabled = isEnabled,
                    emails = emails,
                    mobilePhoneNumbers = mobilePhoneNumbers
                )
            }
            handler.post {
                completion(isOkay)
            }
        }
    }

}
/**
 * Collects range and order errors from every alarm validator. If there are any, it shows them
 * joined by newlines in one prompt whose OK button only closes it. Returns true to block saving,
 * also when the fragment has no context or no edited item. An explicit item is validated as a
 * copy.
 */
private fun AlarmsSettingsFragment.hasValidationErrors(item: AlarmsSettingsItem? = null): Boolean {
    // A missing context counts as an error, so the save is blocked rather than sent unchecked.
    val neutralContext = context ?: return true
    val alarmsSettingsItem = item?.copy() ?: updatedAlarmsSettingsItem() ?: return true

    // Each validator returns a set and plus joins them as sets, so a message produced twice
    // appears once.
    val errorMessages: Set<String> = validateSigmaValue(
        context = neutralContext,
        alarmsSettingsItem = alarmsSettingsItem
    )
        .plus( validateHighBackgroundDoseRateValue(
            context = neutralContext,
            alarmsSettingsItem = alarmsSettingsItem))
        .plus( validateLowDoseRateValue(
            context = neutralContext,
            alarmsSettingsItem = alarmsSettingsItem))
        .plus( validateUnitlessHighAndDangerDoseRateValues(
            context = neutralContext,
            alarmsSettingsItem = alarmsSettingsItem))
        .plus( validateHighAndDangerDoseRateValues(
            context = neutralContext,
            alarmsSettingsItem = alarmsSettingsItem))
        .plus( validateHighAndDangerDoseValues(
            context = neutralContext,
            alarmsSettingsItem = alarmsSettingsItem))
    return if (errorMessages.isEmpty()) {
        false
    } else {
        val messages: String = errorMessages.joinToString(separator = "\n")
        // If no prompt can be shown, the messages are not displayed, but true is still returned
        // and the save stays blocked.
        with(showSimplePromptFragment(childFragmentManager)) {
            this?.title(neutralContext.getString(R.string.error))
                ?.subtitle(messages)
                ?.positiveButton(neutralContext.getString(R.string.ok))
                ?.subtitleText(4)
                ?.onWillTriggerPositiveAction { _ ->
                    // do nothing and keep user on current page
                }
        }
        true
    }
}

/**
 * Unit labels for dose-rate values, indexed by a unit code. In roentgen mode a nano rem per hour
 * label is appended after the doseRateUnitOptions list; sievert mode uses the list unchanged.
 */
private fun doseRateUnitTexts(
    context: Context,
    microSvUnit: DoseMeasureUnit
) = doseRateUnitOptions(context, microSvUnit).let { units ->
    when (microSvUnit) {
        DoseMeasureUnit.SIEVERT -> units
        DoseMeasureUnit.ROENTGEN -> units.plus(context.getString(R.string.nano_rem_per_h))
    }
}

/**
 * Unit labels for dose values: the doseUnitOptions list with one nano label, chosen by unit,
 * appended last in both modes.
 */
private fun doseUnitTexts(
    context: Context,
    microSvUnit: DoseMeasureUnit
) = doseUnitOptions(context, microSvUnit).plus(
    context.getString(
        when (microSvUnit) {
            DoseMeasureUnit.SIEVERT -> R.string.nano_sv
            DoseMeasureUnit.ROENTGEN -> R.string.nano_rem
        }
    )
)

/**
 * Checks sigma against sigmaMinValue and sigmaMaxValue; a value equal to either bound passes.
 * Out-of-range values add one message each way.
 */
private fun validateSigmaValue(
    context: Context,
    alarmsSettingsItem: AlarmsSettingsItem,
): Set<String> {
    val errors = mutableSetOf<String>()
    if (alarmsSettingsItem.sigmaValue < sigmaMinValue) {
        errors.add(context.getString(R.string.sigma_value_is_less_than, sigmaMinValue.toString()))
    }
    if (alarmsSettingsItem.sigmaValue > sigmaMaxValue) {
        errors.add(context.getString(R.string.sigma_value_is_more_than, sigmaMaxValue.toString()))
    }
    return errors
}

/**
 * Checks the low dose rate against unit-specific bounds. Each bound and the entry are converted
 * with relativeMicroSvValue to the current unit and rounded to two decimals before comparing, so
 * their unit codes may differ. Messages show the bound in its own unit, labelled from texts at
 * that bound's unit code.
 */
private fun validateLowDoseRateValue(
    context: Context,
    alarmsSettingsItem: AlarmsSettingsItem,
): Set<String> {
    val errors = mutableSetOf<String>()
    val microSvUnit = prdSettings.unit.toDoseMeasureUnit()
    val (minLow, minLowUnit) = when (microSvUnit) {
        DoseMeasureUnit.SIEVERT -> sievertMinLowDoseRate()
        DoseMeasureUnit.ROENTGEN -> roentgenMinLowDoseRate()
    }
    val (maxLow, maxLowUnit) = when (microSvUnit) {
        DoseMeasureUnit.SIEVERT -> sievertMaxLowDoseRate()
        DoseMeasureUnit.ROENTGEN -> roentgenMaxLowDoseRate()
    }
    // Because all three values are rounded to two decimals, only differences that survive that
    // rounding can fail the range check.
    val microSvDataMinLow = relativeMicroSvValue(minLowUnit.toByte(), microSvUnit, minLow.toFloat()).roundToNearestDecimal(2).toFloat()
    val microSvDataMaxLow = relativeMicroSvValue(maxLowUnit.toByte(), microSvUnit, maxLow.toFloat()).roundToNearestDecimal(2).toFloat()
    val microSvDataLow = relativeMicroSvValue(alarmsSettingsItem.doseRate.low.second.toByte(), microSvUnit, alarmsSettingsItem.doseRate.low.first.toFloat()).roundToNearestDecimal(2).toFloat()
    val texts = doseRateUnitTexts(context, microSvUnit)
    if (microSvDataLow < microSvDataMinLow) {
        errors.add(
            context.getString(
                R.string.low_dose_rate_is_less_than, listOf(
                    minLow.toFloat().roundToNearestDecimal(),
                    texts[minLowUnit.toInt()]
                ).joinToString(separator = " ")
            )
        )
    }
    if (microSvDataLow > microSvDataMaxLow) {
        errors.add(
            context.getString(
                R.string.low_dose_rate_is_more_than, listOf(
                    maxLow.toFloat().roundToNearestDecimal(),
                    texts[maxLowUnit.toInt()]
                ).joinToString(separator = " ")
            )
        )
    }
    return errors
}

/**
 * Same comparison scheme as the low dose rate, applied to the high-background dose rate with its
 * own bounds and messages.
 */
private fun validateHighBackgroundDoseRateValue(
    context: Context,
    alarmsSettingsItem: AlarmsSettingsItem,
): Set<String> {
    val errors = mutableSetOf<String>()
    val microSvUnit = prdSettings.unit.toDoseMeasureUnit()
    val (minHighBkgDoseValue, minHighBkgDoseUnit) = when (microSvUnit) {
        DoseMeasureUnit.SIEVERT -> sievertMinHighBkgDoseRate()
        DoseMeasureUnit.ROENTGEN -> roentgenMinHighBkgDoseRate()
    }
    val (maxHighBkgDoseValue, maxHighBkgDoseUnit) = when (microSvUnit) {
        DoseMeasureUnit.SIEVERT -> sievertMaxHighBkgDoseRate()
        DoseMeasureUnit.ROENTGEN -> roentgenMaxHighBkgDoseRate()
    }
    val microSvDataMinHighBkgDose = relativeMicroSvValue(minHighBkgDoseUnit.toByte(), microSvUnit, minHighBkgDoseValue.toFloat()).roundToNearestDecimal(2).toFloat()
    val microSvDataMaxHighBkgDose = relativeMicroSvValue(maxHighBkgDoseUnit.toByte(), microSvUnit, maxHighBkgDoseValue.toFloat()).roundToNearestDecimal(2).toFloat()
    val microSvDataHighBackground = relativeMicroSvValue(alarmsSettingsItem.doseRate.highBackground.second.toByte(), microSvUnit, alarmsSettingsItem.doseRate.highBackground.first.toFloat()).roundToNearestDecimal(2).toFloat()
    val texts = doseRateUnitTexts(context, microSvUnit)
    if (microSvDataHighBackground < microSvDataMinHighBkgDose) {
        errors.add(
            context.getString(
                R.string.high_bkg_dose_rate_is_less_than, listOf(
                    minHighBkgDoseValue.toFloat().roundToNearestDecimal(),
                    texts[minHighBkgDoseUnit.toInt()]
                ).joinToString(separator = " ")
            )
        )
    }
    if (microSvDataHighBackground > microSvDataMaxHighBkgDose) {
        errors.add(
            context.getString(
                R.string.high_bkg_dose_rate_is_more_than, listOf(
                    maxHighBkgDoseValue.toFloat().roundToNearestDecimal(),
                    texts[maxHighBkgDoseUnit.toInt()]
                ).joinToString(separator = " ")
            )
        )
    }
    return errors
}

/**
 * Applies only in zero-nine mode with the high dose-rate alarm on, and compares the high and
 * danger level indices. Example: high 3 and danger 3 give the same-level message; high 5 and
 * danger 2 give the greater message; high 2 and danger 5 give no error.
 */
private fun validateUnitlessHighAndDangerDoseRateValues(
    context: Context,
    alarmsSettingsItem: AlarmsSettingsItem
): Set<String> {
    val isZeroNineModeEnabled = alarmsSettingsItem.isZeroNineModeEnabled
    val isHighDoseRateAlarmEnabled = alarmsSettingsItem.isHighDoseRateAlarmEnabled

    if (!isZeroNineModeEnabled || !isHighDoseRateAlarmEnabled) {
        return setOf()
    } else {
        val errors = mutableSetOf<String>()
        val highZeroNineModeIndex = alarmsSettingsItem.zeroNineMode.indexOfHigh
        val dangerZeroNineModeIndex =alarmsSettingsItem.zeroNineMode.indexOfDanger
        if (highZeroNineModeIndex == dangerZeroNineModeIndex) {
            errors.add(context.getString(R.string.high_danger_dose_rate_level_is_the_same))
        }
        if (highZeroNineModeIndex > dangerZeroNineModeIndex) {
            errors.add(context.getString(R.string.high_dose_rate_level_is_greater))
        }
        return errors
    }
}

/**
 * Applies only outside zero-nine mode; in that mode it returns an empty set and the index check
 * above takes over. Both the high and danger dose rates must lie within the shared high-and-danger
 * bounds, compared after conversion and two-decimal rounding as in the low check.
 */
private fun validateHighAndDangerDoseRateValues(
    context: Context,
    alarmsSettingsItem: AlarmsSettingsItem
): Set<String> {
    return if (alarmsSettingsItem.isZeroNineModeEnabled) {
        setOf()
    } else {
        val errors = mutableSetOf<String>()
        val microSvUnit = prdSettings.unit.toDoseMeasureUnit()
        val (minHighDoseValue, minHighDoseUnit) = when (microSvUnit) {
            DoseMeasureUnit.SIEVERT -> sievertMinHighAndDangerDoseRate()
            DoseMeasureUnit.ROENTGEN -> roentgenMinHighAndDangerDoseRate()
        }
        val (maxHighDoseValue, maxHighDoseUnit) = when (microSvUnit) {
            DoseMeasureUnit.SIEVERT -> sievertMaxHighAndDangerDoseRate()
            DoseMeasureUnit.ROENTGEN -> roentgenMaxHighAndDangerDoseRate()
        }
        val microSvDataMinHighDoseValue = relativeMicroSvValue(minHighDoseUnit.toByte(), microSvUnit, minHighDoseValue.toFloat()).roundToNearestDecimal(2).toFloat()
        val microSvDataMaxHighDoseValue = relativeMicroSvValue(maxHighDoseUnit.toByte(), microSvUnit, maxHighDoseValue.toFloat()).roundToNearestDecimal(2).toFloat()

        val microSvDataHighDose = relativeMicroSvValue(alarmsSettingsItem.doseRate.high.second.toByte(), microSvUnit, alarmsSettingsItem.doseRate.high.first.toFloat()).roundToNearestDecimal(2).toFloat()
        val microSvDataDangerDose = relativeMicroSvValue(alarmsSettingsItem.doseRate.danger.second.toByte(), microSvUnit, alarmsSettingsItem.doseRate.danger.first.toFloat()).roundToNearestDecimal(2).toFloat()

        val texts = doseRateUnitTexts(context, microSvUnit)
        if (microSvDataHighDose < microSvDataMinHighDoseValue) {
            errors.add(
                context.getString(
                    R.string.high_dose_rate_is_less_than, listOf(
                        minHighDoseValue.toFloat().roundToNearestDecimal(),
                        texts[minHighDoseUnit.toInt()]
                    ).joinToString(separator = " ")
                )
            )
        }
        if (microSvDataHighDose > microSvDataMaxHighDoseValue) {
            errors.add(
                context.getString(
                    R.string.high_dose_rate_is_more_than, listOf(
                        maxHighDoseValue.toFloat().roundToNearestDecimal(),
                        texts[maxHighDoseUnit.toInt()]
                    ).joinToString(separator = " ")
                )
            )
        }
        if (microSvDataDangerDose < microSvDataMinHighDoseValue) {
            errors.add(
                context.getString(
                    R.string.danger_dose_rate_is_less_than, listOf(
                        minHighDoseValue.toFloat().roundToNearestDecimal(),
                        texts[minHighDoseUnit.toInt()]
                    ).joinToString(separator = " ")
                )
            )
        }
        if (microSvDataDangerDose > microSvDataMaxHighDoseValue) {
            errors.add(
                context.getString(
                    R.string.danger_dose_rate_is_more_than, listOf(
                        maxHighDoseValue.toFloat().roundToNearestDecimal(),
                        texts[maxHighDoseUnit.toInt()]
                    ).joinToString(separator = " ")
                )
            )
        }

        // Order is checked only when the high alarm is enabled, and then high must be strictly
        // below danger. Example: high 10 and danger 10 give the same-value message; high 20 and
        // danger 10 give the greater message.
        val isHighDoseRateAlarmEnabled = alarmsSettingsItem.isHighDoseRateAlarmEnabled
        if (isHighDoseRateAlarmEnabled) {
            if (microSvDataHighDose == microSvDataDangerDose) {
                errors.add(context.getString(R.string.high_danger_dose_rate_is_the_same))
            }
            if (microSvDataHighDose > microSvDataDangerDose) {
                errors.add(context.getString(R.string.high_dose_rate_is_greater))
            }
        }

        errors
    }
}

/**
 * Same checks for accumulated dose: both values must be within the dose bounds after conversion
 * and rounding, and when the high dose alarm is on, high must be strictly below danger. Labels
 * come from doseUnitTexts, and no zero-nine rule applies here.
 */
private fun validateHighAndDangerDoseValues(context: Context, alarmsSettingsItem: AlarmsSettingsItem): Set<String> {
    val errors = mutableSetOf<String>()
    val microSvUnit = prdSettings.unit.toDoseMeasureUnit()
    val (minHighDoseValue, minHighDoseUnit) = when (microSvUnit) {
        DoseMeasureUnit.SIEVERT -> sievertMinHighAndDangerDose()
        DoseMeasureUnit.ROENTGEN -> roentgenMinHighAndDangerDose()
    }
    val (maxHighDoseValue, maxHighDoseUnit) = when (microSvUnit) {
        DoseMeasureUnit.SIEVERT -> sievertMaxHighAndDangerDose()
        DoseMeasureUnit.ROENTGEN -> roentgenMaxHighAndDangerDose()
    }
    val microSvDataMinHighDoseValue = relativeMicroSvValue(minHighDoseUnit.toByte(), microSvUnit, minHighDoseValue.toFloat()).roundToNearestDecimal(2).toFloat()
    val microSvDataMaxHighDoseValue = relativeMicroSvValue(maxHighDoseUnit.toByte(), microSvUnit, maxHighDoseValue.toFloat()).roundToNearestDecimal(2).toFloat()
    val microSvDataHighDose = relativeMicroSvValue(alarmsSettingsItem.dose.high.second.toByte(), microSvUnit, alarmsSettingsItem.dose.high.first.toFloat()).roundToNearestDecimal(2).toFloat()
    val microSvDataDangerDose = relativeMicroSvValue(alarmsSettingsItem.dose.danger.second.toByte(), microSvUnit, alarmsSettingsItem.dose.danger.first.toFloat()).roundToNearestDecimal(2).toFloat()
    // The label list is indexed by each bound's unit code, as in the dose-rate checks.
    val texts = doseUnitTexts(context, microSvUnit)
    if (microSvDataHighDose < microSvDataMinHighDoseValue) {
        errors.add(
            context.getString(
                R.string.high_dose_is_less_than, listOf(
                    minHighDoseValue.toFloat().roundToNearestDecimal(),
                    texts[minHighDoseUnit.toInt()]
                ).joinToString(separator = " ")
            )
        )
    }
    if (microSvDataHighDose > microSvDataMaxHighDoseValue) {
        errors.add(
            context.getString(
                R.string.high_dose_is_more_than, listOf(
                    maxHighDoseValue.toFloat().roundToNearestDecimal(),
                    texts[maxHighDoseUnit.toInt()]
                ).joinToString(separator = " ")
            )
        )
    }
    if (microSvDataDangerDose < microSvDataMinHighDoseValue) {
        errors.add(
            context.getString(
                R.string.danger_dose_is_less_than, listOf(
                    minHighDoseValue.toFloat().roundToNearestDecimal(),
                    texts[minHighDoseUnit.toInt()]
                ).joinToString(separator = " ")
            )
        )
    }
    if (microSvDataDangerDose > microSvDataMaxHighDoseValue) {
        errors.add(
            context.getString(
                R.string.danger_dose_is_more_than, listOf(
                    maxHighDoseValue.toFloat().roundToNearestDecimal(),
                    texts[maxHighDoseUnit.toInt()]
                ).joinToString(separator = " ")
            )
        )
    }

    val isHighDoseAlarmEnabled = alarmsSettingsItem.isHighDoseAlarmEnabled
    if (isHighDoseAlarmEnabled) {
        if (microSvDataHighDose == microSvDataDangerDose) {
            errors.add(context.getString(R.string.high_danger_dose_is_the_same))
        }
        if (microSvDataHighDose > microSvDataDangerDose) {
            errors.add(context.getString(R.string.high_dose_is_greater))
        }
    }

    return errors
}
