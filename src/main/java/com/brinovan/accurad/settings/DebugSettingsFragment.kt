/*
 * Builds a developer settings screen: a logging switch for each subsystem, mock dose-rate buttons,
 * location service and GeoHash filter inputs, a minimum PRD software version and several feature
 * switches, with the preference-backed rows reading and writing through DebugUtil. onCreate gets
 * the DebugUtil instance, fills the settings map that resolves each switch row to its selected
 * option, and builds every row into a DebugSettingsAdapter. onViewCreated adds a container and a
 * child DefaultCollectionFragment, and onResume wires the adapter's input callbacks and attaches
 * it to the child's list the first time. Switch presses toggle a boolean preference, text inputs
 * are parsed, clamped, stored and written back into their row, and buttons are forwarded to
 * callbacks that a host registers through chainable setters. The host should call
 * updateMockDoseRateGenerationItems whenever statusOfMockDoseRateGeneration changes, so the
 * generation buttons follow it.
 */
package com.brinovan.accurad.settings

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import com.brinovan.accurad.R
import com.brinovan.accurad.raiden.models.datatransferobject.softwareVersionText
import com.brinovan.accurad.raphael.models.ButtonFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.HorizontalStripDisplayItem
import com.brinovan.accurad.raphael.models.InputFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.TitleAndSubtitleFourthStyleDisplayItem
import com.brinovan.accurad.raphael.models.TitleAndSubtitleSecondStyleDisplayItem
import com.brinovan.accurad.raphael.models.TitledRunningSwitchDisplayItem
import com.brinovan.accurad.raphael.models.VerticalSpacingDisplayItem
import com.brinovan.accurad.raphael.settings.SubSettingsFragment
import com.brinovan.accurad.raphael.shared.CollectionFragment
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.DefaultCollectionFragment
import com.brinovan.accurad.raphael.shared.InputFirstStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.RunningSwitch
import com.brinovan.accurad.raphael.shared.dpToPx
import com.brinovan.accurad.raphael.shared.forceHideKeyboardFrom
import com.brinovan.accurad.services.LOCATION_SERVICE_DEFAULT_FASTEST_INTERVAL
import com.brinovan.accurad.services.LOCATION_SERVICE_DEFAULT_INTERVAL
import com.brinovan.accurad.services.LOCATION_SERVICE_DEFAULT_MODE
import com.brinovan.accurad.services.toLocationServiceModeStr
import com.brinovan.accurad.shared.DebugUtil
import java.util.Locale
import kotlin.math.max

class DebugSettingsFragment :
    SubSettingsFragment() {

    /**
     * Built once in onCreate by initAdapter and attached to the child list in onResume; while it
     * is null, every update method returns without changing anything.
     */
    private var adapter: DebugSettingsAdapter? = null
    /**
     * Stays null if onCreate had no context, in which case getBooleanSetting reads false,
     * getStringSetting reads empty, and all writes are skipped.
     */
    private var debugUtil: DebugUtil? = null

    override fun onBecomeInteractive() {}
    override fun onBecomeNonInteractive() {}

    /**
     * Set through showInvalidInputMessage(callback); when no callback is registered, an invalid
     * input produces no message.
     */
    private var showInvalidInputMessage: ((DebugSettingsFragment, String) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The settings map and debugUtil are assigned only when a context is available, but
        // initAdapter below runs either way and falls back to the disabled option and default
        // values.
        context?.let { _ctx ->
            debugUtil = DebugUtil.getInstance(_ctx)
            // Keys are switch row ids and each lambda returns the id of the option to select, read
            // from the stored preference at the moment it is invoked; these ids must match the row
            // ids and RunningSwitch item ids built in initAdapter exactly, or the row falls back
            // to its disabled option.
            settings = mapOf(
                "debug.settings.prd.service.switch.id" to {
                    // For example, with PrdDataService stored as true, the PRD service row opens
                    // on its enabled item; with it false or missing, the row opens on the disabled
                    // item.
                    if(getBooleanSetting("PrdDataService")) {
                        "debug.settings.enabled.prd.service.logging.switch.id"
                    } else {
                        "debug.settings.disabled.prd.service.logging.switch.id"
                    }
                },
                "debug.settings.bluetooth.processes.switch.id" to {
                    if(getBooleanSetting("raiden")) {
                        "debug.settings.enabled.bluetooth.processes.logging.switch.id"
                    } else {
                        "debug.settings.disabled.bluetooth.processes.logging.switch.id"
                    }
                },
                "debug.settings.spirview.service.switch.id" to {
                    if(getBooleanSetting("SPIRViewService")) {
                        "debug.settings.enabled.spirview.service.logging.switch.id"
                    } else {
                        "debug.settings.disabled.spirview.service.logging.switch.id"
                    }
                },
                "debug.settings.api.requests.logging.switch.id" to {
                    if(getBooleanSetting("richie")) {
                        "debug.settings.enabled.api.requests.logging.switch.id"
                    } else {
                        "debug.settings.disabled.api.requests.logging.switch.id"
                    }
                },
                "debug.settings.main.activity.switch.id" to {
                    if(getBooleanSetting("MainActivity")) {
                        "debug.settings.enabled.main.activity.logging.switch.id"
                    } else {
                        "debug.settings.disabled.main.activity.logging.switch.id"
                    }
                },
                "debug.settings.ui.components.switch.id" to {
                    if(getBooleanSetting("raphael")) {
                        "debug.settings.enabled.ui.components.logging.switch.id"
                    } else {
                        "debug.settings.disabled.ui.components.logging.switch.id"
                    }
                },
                "debug.settings.radresponder.supervision.switch.id" to {
                    if(getBooleanSetting("RadResponder")) {
                        "debug.settings.enabled.radresponder.supervision.switch.id"
                    } else {
                        "debug.settings.disabled.radresponder.supervision.switch.id"
                    }
                },
                "debug.settings.remote.logging.switch.id" to {
                    if(getBooleanSetting("DebugUtil.Preferences.RemoteLogging")) {
                        "debug.settings.enabled.remote.logging.switch.id"
                    } else {
                        "debug.settings.disabled.remote.logging.switch.id"
                    }
                },
                "debug.settings.geohash.enabled.switch.id" to {
                    if(getBooleanSetting("DebugUtil.Preferences.Location.Service.GeoHash.Enabled")) {
                        "debug.settings.enabled.geohash.switch.id"
                    } else {
                        "debug.settings.disabled.geohash.switch.id"
                    }
                },

                "debug.settings.simulate.danger.dose" to {
                    if(getBooleanSetting("DebugUtil.Preferences.Simulate.Danger.Dose")) {
                        "debug.settings.enabled.simulate.danger.dose.switch.id"
                    } else {
                        "debug.settings.disabled.simulate.danger.dose.switch.id"
                    }
                },

                "debug.settings.show.alarm.card.event.id" to {
                    // The option ids for this switch also lack "switch", and they must stay
                    // identical to the RunningSwitch.Item ids of the "Show Alarm Card EventId"
                    // row.
                    if(getBooleanSetting("DebugUtil.Preferences.Show.Alarm.Card.Event.Id")) {
                        "debug.settings.enabled.show.alarm.card.event.id"
                    } else {
                        "debug.settings.disabled.show.alarm.card.event.id"
                    }
                },

                "debug.settings.secure.ui.switch.id" to {
                    if(getBooleanSetting("DebugUtil.Preferences.Enable.Secure.Ui")) {
                        "debug.settings.enabled.secure.ui.switch.id"
                    } else {
                        "debug.settings.disabled.secure.ui.switch.id"
                    }
                }
            )
        }

        // initAdapter calls getString, which needs the fragment attached, as it is during
        // onCreate; the rows' initial values are read only here, once for each fragment instance.
        initAdapter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Assumes the parent class inflates a ConstraintLayout as the root view; any other root
        // type makes this cast throw.
        val container = view as ConstraintLayout
        val collectionFragmentContainerView = FrameLayout(container.context)
        // This id is used both for the constraints and as the container for the child transaction,
        // so it must be set before either runs.
        collectionFragmentContainerView.id = R.id.displaySettingsCollectionFragmentContainer
        container.addView(collectionFragmentContainerView)

        ConstraintSet().also {
            it.connect(collectionFragmentContainerView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            it.connect(collectionFragmentContainerView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            it.connect(collectionFragmentContainerView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            // The top is tied to the top of subSettingsSubtitleTextView rather than its bottom, so
            // the list starts level with that subtitle and fills the rest of the screen.
            it.connect(collectionFragmentContainerView.id, ConstraintSet.TOP, R.id.subSettingsSubtitleTextView, ConstraintSet.TOP)
        }.applyTo(container)

        title(getString(R.string.debug_settings))

        val fragment = DefaultCollectionFragment()
        childFragmentManager.beginTransaction()
            .also {
                // The tag must match the one looked up in collectionFragment(); onResume finds the
                // list only through that lookup.
                it.replace(collectionFragmentContainerView.id, fragment, "DebugSettingsFragment.Tag")
            }.commit()

    }

    override fun onResume() {
        super.onResume()

        // If the child fragment or its list view is not available yet, nothing is wired or
        // attached on this resume.
        val collectionView = collectionFragment()?.collectionView()
        collectionView?.let { _collectionView ->
            adapter?.also { _adapter ->

                _adapter.onInputIsEditing = onInputIsEditing@{ view ->
                    if(!isAdded || isRemoving || isDetached) return@onInputIsEditing
                    val activity = activity ?: return@onInputIsEditing
                    view ?: return@onInputIsEditing

                    // This cast relies on the LinearLayoutManager installed below when the adapter
                    // is first attached.
                    val layoutManager = _collectionView.layoutManager as LinearLayoutManager
                    val first = layoutManager.findFirstVisibleItemPosition()
                    val last = layoutManager.findLastVisibleItemPosition()
                    // Leave room for the keyboard while an input is focused
                    val pad = if(view.isFocused) 216.dpToPx() else 0
                    _collectionView.setPadding(0, 0, 0, pad)

                    // The padding is applied before this check, so it still changes when no rows
                    // are laid out and the visible positions come back as -1.
                    if(first<0 || last<0 || first>last) return@onInputIsEditing
                    // Hide the keyboard only when no visible input still has focus
                    (first..last).mapNotNull { _index ->
                        val viewHolder = _collectionView.findViewHolderForAdapterPosition(_index)
                        (viewHolder as? InputFirstStyleItemViewHolder)
                    }.run {
                        // Yields true as soon as any visible input row's edit text has focus,
                        // meaning focus has moved to another input and the keyboard should stay
                        // open.
                        map { _viewHolder -> _viewHolder.valueEditText.isFocused }.contains(true)
                    }.run {
                        // Returns from the run block only, skipping the keyboard hide and the
                        // scroll when another input still holds focus.
                        if(this) return@run
                        activity.forceHideKeyboardFrom(view)
                        // The scroll is posted so it runs after the removed bottom padding has
                        // been laid out, moving the list back by the same 216dp that was added
                        // while the input was focused.
                        _collectionView.post {
                            _collectionView.scrollBy(0, -216.dpToPx())
                        }
                    }
                }

                // The message is passed to getString, so the adapter supplies a string resource
                // id, and the host callback receives the resolved text.
                _adapter.onInvalidInput = { message ->
                    showInvalidInputMessage?.also {
                        it.invoke(this, getString(message))
                    }
                }

                // Each editable row id picks its parser, a fallback for unparsable text and a
                // lower bound. The clamped value is stored and then written back into the row, so
                // the field shows what was saved rather than what was typed.
                _adapter.onTextInputDone = { itemId, value ->
                    when(itemId) {
                        "debug.settings.location.service.interval" -> {
                            // For example, "0" or "-3" becomes "1", and "abc" becomes
                            // LOCATION_SERVICE_DEFAULT_INTERVAL raised to at least 1; the change
                            // then asks the host for a restart.
                            val interval = value.toIntOrNull().let {
                                max(it ?: LOCATION_SERVICE_DEFAULT_INTERVAL, 1).toString()
                            }
                            updateStringSetting("DebugUtil.Preferences.Location.Service.Interval", interval)
                            updateLocationServiceInterval(interval)
                            onNeedRestartCallback?.invoke(this)
                        }
                        "debug.settings.location.service.fastest.interval" -> {
                            // Unlike the interval, unparsable text stores an empty string. The
                            // next build of the list then shows
                            // LOCATION_SERVICE_DEFAULT_FASTEST_INTERVAL for this row, while the
                            // field stays empty until then.
                            val fastestInterval = value.toIntOrNull().let {
                                if(it != null) {
                                    max(it, 1).toString()
                                } else {
                                    ""
                                }
                            }
                            updateStringSetting("DebugUtil.Preferences.Location.Service.Fastest.Interval", fastestInterval)
                            updateLocationServiceFastestInterval(fastestInterval)
                            onNeedRestartCallback?.invoke(this)
                        }
                        "debug.settings.prd.software.min.version.id" -> {
                            // The version text is stored as typed, with no parsing or clamping,
                            // and the row is not rewritten or restarted.
                            updateStringSetting("DebugUtil.Preferences.Prd.Software.Min.Version", value)
                        }
                    "debug.settings.precision.idle" -> {
                        val idle = value.toIntOrNull().let {
                           // "3" becomes "5", "abc" becomes "10" and "12" stays "12"; GeoHash
                           // edits never ask for a restart.
                           max(it ?: 10, 5).toString()
                        }
                        updateStringSetting("DebugUtil.Preferences.Location.Service.GeoHash.Precision.Idle", idle)
                        updateGeoHashFilterItem(itemId, idle)
                    }
                    "debug.settings.precision.moving" -> {
                        val moving = value.toIntOrNull().let {
                            // Unparsable text falls back to 6, and anything below 5 is raised to
                            // 5, so "4" becomes "5".
                            max(it ?: 6, 5).toString()
                        }
                        updateStringSetting("DebugUtil.Preferences.Location.Service.GeoHash.Precision.Moving", moving)
                        updateGeoHashFilterItem(itemId, moving)
                    }
                    "debug.settings.min.match.count" -> {
                        val count = value.toIntOrNull().let {
                            // Unparsable text becomes 3, and zero or negative counts become 1.
                            max(it ?: 3, 1).toString()
                        }
                        updateStringSetting("DebugUtil.Preferences.Location.Service.GeoHash.Minimum.Match.Count", count)
                        updateGeoHashFilterItem(itemId, count)
                    }
                    "debug.settings.movement.speed" -> {
                        val speed = value.toDoubleOrNull().let {
                            // Double.toString formats the result, so "2" is stored and shown as
                            // "2.0" while the initial row showed "2.00"; "0" becomes "0.01" and
                            // "abc" becomes "1.4".
                            max(it ?: 1.4, 0.01).toString()
                        }
                        updateStringSetting("DebugUtil.Preferences.Location.Service.GeoHash.Movement.Speed", speed)
                        updateGeoHashFilterItem(itemId, speed.toString())
                    }
                    "debug.settings.expiration.minutes" -> {
                        val expiration = value.toIntOrNull().let {
                            // Unparsable text and values below 1 both become "1".
                            max(it ?: 1, 1).toString()
                        }
                        updateStringSetting("DebugUtil.Preferences.Location.Service.GeoHash.Expiration", expiration)
                        updateGeoHashFilterItem(itemId, expiration)
                    }
                    }
                }

            }

            // The adapter is attached only the first time, when the list has none; later resumes
            // only refresh the handlers above.
            if(collectionView.adapter == null) {
                collectionView.adapter = adapter
                // With no item animator, rows refreshed through updateItemWith redraw in place
                // without change animations.
                collectionView.itemAnimator = null
                collectionView.layoutManager = LinearLayoutManager(view?.context)
                adapter?.notifyDataSetChanged()
            }
        }
    }

   /**
    * Builds the complete row list with values read from storage and registers the press handler.
    * Stored GeoHash values are not clamped here; the bounds apply only when a value is edited.
    */
   private fun initAdapter() {
        val adapter = DebugSettingsAdapter()
        // Every switch row toggles by writing the inverse of the value currently stored, so a
        // stored true becomes false; toggles other than Secure UI take effect without a restart
        // request.
        adapter.onSelectItem { selectedItemId ->
            when(selectedItemId) {
                "debug.settings.remote.logging.switch.id" -> {
                    debugUtil?.updateBoolSetting(
                        "DebugUtil.Preferences.RemoteLogging",
                        !getBooleanSetting("DebugUtil.Preferences.RemoteLogging")
                    )
                }
                "debug.settings.geohash.enabled.switch.id" -> {
                    debugUtil?.updateBoolSetting(
                        "DebugUtil.Preferences.Location.Service.GeoHash.Enabled",
                        !getBooleanSetting("DebugUtil.Preferences.Location.Service.GeoHash.Enabled")
                    )
                }
                "debug.settings.simulate.danger.dose" -> {
                    debugUtil?.updateBoolSetting(
                        "DebugUtil.Preferences.Simulate.Danger.Dose",
                        !getBooleanSetting("DebugUtil.Preferences.Simulate.Danger.Dose")
                    )
                }
                "debug.settings.show.alarm.card.event.id" -> {
                    debugUtil?.updateBoolSetting(
                        "DebugUtil.Preferences.Show.Alarm.Card.Event.Id",
                        !getBooleanSetting("DebugUtil.Preferences.Show.Alarm.Card.Event.Id")
                    )
                }
                "debug.settings.secure.ui.switch.id" -> {
                    debugUtil?.updateBoolSetting(
                        "DebugUtil.Preferences.Enable.Secure.Ui",
                        !getBooleanSetting("DebugUtil.Preferences.Enable.Secure.Ui")
                    )
                    // Only this switch also asks the host for a restart after its value is
                    // flipped.
                    onNeedRestartCallback?.invoke(this)
                }
                "debug.settings.api.requests.logging.switch.id" -> {
                    debugUtil?.updateBoolSetting(
                        "richie",
                        !getBooleanSetting("richie")
                    )
                }
                "debug.settings.prd.service.switch.id" -> {
                    debugUtil?.updateBoolSetting(
                        "PrdDataService",
                        !getBooleanSetting("PrdDataService")
                    )
                }
                "debug.settings.send.logs.device.button.id" -> {
                    // The host activity serves as the context for both the toast and
                    // sendDebugLogs; when the fragment has no activity, the press is ignored.
                    this@DebugSettingsFragment.activity?.also { _ctx ->
                        Toast.makeText(_ctx, "Sending debug logs...", Toast.LENGTH_LONG).show()
                        debugUtil?.sendDebugLogs(_ctx)
                    }
                }
                "debug.settings.bluetooth.processes.switch.id" -> {
                    debugUtil?.updateBoolSetting(
                        "raiden",
                        !getBooleanSetting("raiden")
                    )
                }
                "debug.settings.spirview.service.switch.id" -> {
                    debugUtil?.updateBoolSetting(
                        "SPIRViewService",
                        !getBooleanSetting("SPIRViewService")
                    )
                }
                "debug.settings.main.activity.switch.id" -> {
                    debugUtil?.updateBoolSetting(
                        "MainActivity",
                        !getBooleanSetting("MainActivity")
                    )
                }
                "debug.settings.ui.components.switch.id" -> {
                    debugUtil?.updateBoolSetting(
                        "raphael",
                        !getBooleanSetting("raphael")
                    )
                }
                "debug.settings.radresponder.supervision.switch.id" -> {
                    debugUtil?.updateBoolSetting(
                        "RadResponder",
                        !getBooleanSetting("RadResponder")
                    )
                }
                "debug.settings.generate.mock.doserate.button.id" -> {
                    onPressGenerateMockDoseRate?.invoke(this)
                }
                "debug.settings.generate.mock.dosereate.1k.button.id" -> {
                    // The Int in the pair is the number of mock dose rates requested; the 5K to
                    // 100K buttons below pass 5000, 10000, 50000 and 100000 in the same way.
                    onWillGenerateMockDoseRateBySize?.invoke(Pair(this, 1000))
                }
                "debug.settings.generate.mock.dosereate.5k.button.id" -> {
                    onWillGenerateMockDoseRateBySize?.invoke(Pair(this, 5000))
                }
                "debug.settings.generate.mock.dosereate.10k.button.id" -> {
                    onWillGenerateMockDoseRateBySize?.invoke(Pair(this, 10000))
                }
                "debug.settings.generate.mock.dosereate.50k.button.id" -> {
                    onWillGenerateMockDoseRateBySize?.invoke(Pair(this, 50000))
                }
                "debug.settings.generate.mock.dosereate.100k.button.id" -> {
                    onWillGenerateMockDoseRateBySize?.invoke(Pair(this, 100000))
                }
                "debug.settings.delete.generated.mock.doserate.button.id" -> {
                    onWillDeleteGeneratedMockDoseRate?.invoke(this)
                }
                "debug.settings.export.location.data.button.id" -> {
                    onPressExportLocationData?.invoke(this)
                }
                "debug.settings.location.service.mode.id" -> {
                    // An empty stored mode falls back to the default mode's string form, so the
                    // selection dialog always opens with a current value.
                    var mode = getStringSetting("DebugUtil.Preferences.Location.Service.Mode")
                    if(mode.isEmpty()) {
                        mode = LOCATION_SERVICE_DEFAULT_MODE.toLocationServiceModeStr()
                    }
                    showLocationServiceModeSelection(this, mode)
                }

            }
        }

        // Falls back to the built-in default minimum version when none is stored
        val version = getStringSetting("DebugUtil.Preferences.Prd.Software.Min.Version").let {
            it.ifEmpty {
               // The built-in default minimum version, formatted by softwareVersionText, is shown
               // only until a version is saved.
               0x01030000u.softwareVersionText()
            }
        }

        val mode = getStringSetting("DebugUtil.Preferences.Location.Service.Mode").let {
            it.ifEmpty {
                LOCATION_SERVICE_DEFAULT_MODE.toLocationServiceModeStr()
            }
        }

        val interval = getStringSetting("DebugUtil.Preferences.Location.Service.Interval").let {
            it.ifEmpty {
                // Formatted with Locale.US, so the default is written in ASCII digits whatever the
                // device locale is.
                String.format(Locale.US, "%d", LOCATION_SERVICE_DEFAULT_INTERVAL)
            }
        }

        val fastestInterval = getStringSetting("DebugUtil.Preferences.Location.Service.Fastest.Interval").let {
            it.ifEmpty {
                String.format(Locale.US, "%d", LOCATION_SERVICE_DEFAULT_FASTEST_INTERVAL)
            }
        }

        // Missing or non-numeric stored text falls back here, for example a stored "abc" displays
        // as 10, and a null debugUtil gives the same defaults.
        val idlePrecision: Int = debugUtil?.getStringSetting(
            "DebugUtil.Preferences.Location.Service.GeoHash.Precision.Idle"
        )?.toIntOrNull().let {
            it ?: 10
        }

        val movingPrecision: Int = debugUtil?.getStringSetting(
            "DebugUtil.Preferences.Location.Service.GeoHash.Precision.Moving"
        )?.toIntOrNull().let {
            it ?: 6
        }

        val minimumMatchCount: Int = debugUtil?.getStringSetting(
            "DebugUtil.Preferences.Location.Service.GeoHash.Minimum.Match.Count"
        )?.toIntOrNull().let {
            it ?: 3
        }

        val movementSpeed: Double = debugUtil?.getStringSetting(
            "DebugUtil.Preferences.Location.Service.GeoHash.Movement.Speed"
        )?.toDoubleOrNull().let {
            it ?: 1.4
        }

        val expiration: Int = debugUtil?.getStringSetting(
            "DebugUtil.Preferences.Location.Service.GeoHash.Expiration"
        )?.toIntOrNull().let {
            it ?: 1
        }

        // Rows are shown in the order they are added; spacing and strip items carry no id and take
        // no input.
        val displayItems = arrayListOf<CollectionItem>()
        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
        displayItems.add(
            TitledRunningSwitchDisplayItem(
                id = "debug.settings.remote.logging.switch.id",
                titleText = getString(R.string.remote_logs),
                items = listOf(
                    RunningSwitch.Item(id = "debug.settings.enabled.remote.logging.switch.id", title = getString(R.string.yes)),
                    RunningSwitch.Item(id = "debug.settings.disabled.remote.logging.switch.id", title = getString(R.string.no))
                ),
                idOfSelectedItem = settings["debug.settings.remote.logging.switch.id"]?.invoke() ?: "debug.settings.disabled.remote.logging.switch.id"
            )
        )
        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))

        displayItems.add(
            TitleAndSubtitleSecondStyleDisplayItem(
                titleText = getString(R.string.logging),
                subtitleText = ""
            )
        )
        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))

        displayItems.add(
            TitledRunningSwitchDisplayItem(
                id = "debug.settings.prd.service.switch.id",
                titleText = getString(R.string.prd_service_title),
                items = listOf(
                    RunningSwitch.Item(id = "debug.settings.enabled.prd.service.logging.switch.id", title = getString(R.string.yes)),
                    RunningSwitch.Item(id = "debug.settings.disabled.prd.service.logging.switch.id", title = getString(R.string.no))
                ),
                idOfSelectedItem = settings["debug.settings.prd.service.switch.id"]?.invoke() ?: "debug.settings.disabled.prd.service.logging.switch.id"
            )
        )
        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))

        displayItems.add(
            TitledRunningSwitchDisplayItem(
                id = "debug.settings.bluetooth.processes.switch.id",
                titleText = getString(R.string.bluetooth),
                items = listOf(
                    RunningSwitch.Item(id = "debug.settings.enabled.bluetooth.processes.logging.switch.id", title = getString(R.string.yes)),
                    RunningSwitch.Item(id = "debug.settings.disabled.bluetooth.processes.logging.switch.id", title = getString(R.string.no))
                ),
                idOfSelectedItem = settings["debug.settings.bluetooth.processes.switch.id"]?.invoke()
                    ?: "debug.settings.disabled.bluetooth.processes.logging.switch.id"
            )
        )
        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
        displayItems.add(
            TitledRunningSwitchDisplayItem(
                id = "debug.settings.spirview.service.switch.id",
                titleText = getString(R.string.spirview_communication),
                items = listOf(
                    RunningSwitch.Item(id = "debug.settings.enabled.spirview.service.logging.switch.id", title = getString(R.string.yes)),
                    RunningSwitch.Item(id = "debug.settings.disabled.spirview.service.logging.switch.id", title = getString(R.string.no))
                ),
                idOfSelectedItem = settings["debug.settings.spirview.service.switch.id"]?.invoke() ?: "debug.settings.disabled.spirview.service.logging.switch.id"
            )
        )
        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))

        displayItems.add(
            TitledRunningSwitchDisplayItem(
                id = "debug.settings.api.requests.logging.switch.id",
                titleText = getString(R.string.api_requests),
                items = listOf(
                    RunningSwitch.Item(id = "debug.settings.enabled.api.requests.logging.switch.id", title = getString(R.string.yes)),
                    RunningSwitch.Item(id = "debug.settings.disabled.api.requests.logging.switch.id", title = getString(R.string.no))
                ),
                idOfSelectedItem = settings["debug.settings.api.requests.logging.switch.id"]?.invoke() ?: "debug.settings.disabled.api.requests.logging.switch.id"
            )
        )
        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))

        displayItems.add(
            TitledRunningSwitchDisplayItem(
                id = "debug.settings.main.activity.switch.id",
                titleText = getString(R.string.main_activity),
                items = listOf(
                    RunningSwitch.Item(id = "debug.settings.enabled.main.activity.logging.switch.id", title = getString(R.string.yes)),
                    RunningSwitch.Item(id = "debug.settings.disabled.main.activity.logging.switch.id", title = getString(R.string.no))
                ),
                idOfSelectedItem = settings["debug.settings.main.activity.switch.id"]?.invoke() ?: "debug.settings.disabled.main.activity.logging.switch.id"
            )
        )
        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))

        displayItems.add(
            TitledRunningSwitchDisplayItem(
                id = "debug.settings.ui.components.switch.id",
                titleText = getString(R.string.ui_components),
                items = listOf(
                    RunningSwitch.Item(id = "debug.settings.enabled.ui.components.logging.switch.id", title = getString(R.string.yes)),
                    RunningSwitch.Item(id = "debug.settings.disabled.ui.components.logging.switch.id", title = getString(R.string.no))
                ),
                idOfSelectedItem = settings["debug.settings.ui.components.switch.id"]?.invoke() ?: "debug.settings.disabled.ui.components.logging.switch.id"
            )
        )
        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))

        displayItems.add(
            TitledRunningSwitchDisplayItem(
                id = "debug.settings.radresponder.supervision.switch.id",
                titleText = getString(R.string.radresponder_supervision_service),
                items = listOf(
                    RunningSwitch.Item(id = "debug.settings.enabled.radresponder.supervision.switch.id", title = getString(R.string.yes)),
                    RunningSwitch.Item(id = "debug.settings.disabled.radresponder.supervision.switch.id", title = getString(R.string.no))
                ),
                idOfSelectedItem = settings["debug.settings.radresponder.supervision.switch.id"]?.invoke() ?: "debug.settings.disabled.radresponder.supervision.switch.id"
            )
        )
        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))

        displayItems.add(
            ButtonFirstStyleDisplayItem(
                id = "debug.settings.send.logs.device.button.id",
                titleText = "Send Logs"
            )
        )

        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
        // Horizontal strips with vertical spacing on both sides separate the sections: Mock Data,
        // Location Service, GeoHash Filter and PRD.
        displayItems.add(HorizontalStripDisplayItem(leftMargin = 16.dpToPx(), rightMargin = 16.dpToPx()))
        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
        displayItems.add(TitleAndSubtitleSecondStyleDisplayItem(titleText = "Mock Data", subtitleText = ""))

        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
        displayItems.add(
            ButtonFirstStyleDisplayItem(
                id = "debug.settings.generate.mock.doserate.button.id",
                titleText = "DOSE RATES FOR DATE"
            )
        )

        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
        // The size-based and delete buttons are disabled and non-interactive while
        // statusOfMockDoseRateGeneration is non-null; updateMockDoseRateGenerationItems recomputes
        // this later.
        displayItems.add(
            ButtonFirstStyleDisplayItem(
                id = "debug.settings.generate.mock.dosereate.1k.button.id",
                titleText = "1K DOSE RATES",
                isEnabled = statusOfMockDoseRateGeneration == null,
                isInteractive = statusOfMockDoseRateGeneration == null
            )
        )

        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
        displayItems.add(
            ButtonFirstStyleDisplayItem(
                id = "debug.settings.generate.mock.dosereate.5k.button.id",
                titleText = "5K DOSE RATES",
                isEnabled = statusOfMockDoseRateGeneration == null,
                isInteractive = statusOfMockDoseRateGeneration == null
            )
        )

        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
        displayItems.add(
            ButtonFirstStyleDisplayItem(
                id = "debug.settings.generate.mock.dosereate.10k.button.id",
                titleText = "10K DOSE RATES",
                isEnabled = statusOfMockDoseRateGeneration == null,
                isInteractive = statusOfMockDoseRateGeneration == null
            )
        )

        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
        displayItems.add(
            ButtonFirstStyleDisplayItem(
                id = "debug.settings.generate.mock.dosereate.50k.button.id",
                titleText = "50K DOSE RATES",
                isEnabled = statusOfMockDoseRateGeneration == null,
                isInteractive = statusOfMockDoseRateGeneration == null
            )
        )

        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
        displayItems.add(
            ButtonFirstStyleDisplayItem(
                id = "debug.settings.generate.mock.dosereate.100k.button.id",
                titleText = "100K DOSE RATES",
                isEnabled = statusOfMockDoseRateGeneration == null,
                isInteractive = statusOfMockDoseRateGeneration == null
            )
        )

        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
        displayItems.add(
            ButtonFirstStyleDisplayItem(
                id = "debug.settings.delete.generated.mock.doserate.button.id",
                titleText = "DELETE DOSE RATES",
                isEnabled = statusOfMockDoseRateGeneration == null,
                isInteractive = statusOfMockDoseRateGeneration == null
            )
        )

        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
        displayItems.add(HorizontalStripDisplayItem(leftMargin = 16.dpToPx(), rightMargin = 16.dpToPx()))
        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
        displayItems.add(TitleAndSubtitleSecondStyleDisplayItem(titleText = "Location Service", subtitleText = ""))

        displayItems.add(VerticalSpacingDisplayItem(height = 18.dpToPx()))
        // Pressing this row opens the mode selection, and its subtitle is changed afterwards only
        // through updateLocationServiceMode.
        displayItems.add(
            TitleAndSubtitleFourthStyleDisplayItem(
                id = "debug.settings.location.service.mode.id",
                titleText = "Mode",
                subtitleText = mode
            )
        )

        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
        // Row ids for the inputs must match the keys in onTextInputDone and in the update methods,
        // or edits are not stored and rows are not refreshed.
        displayItems.add(
            InputFirstStyleDisplayItem(
                id = "debug.settings.location.service.interval",
                titleText = "Interval (Seconds)",
                valueText = interval,
                cellResourceId = R.layout.cell_input_first_style_3,
                subtitleText = "Minimum of 1"
            )
        )

        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
        displayItems.add(
            InputFirstStyleDisplayItem(
                id = "debug.settings.location.service.fastest.interval",
                titleText = "Fastest Interval (Seconds)",
                valueText = fastestInterval,
                cellResourceId = R.layout.cell_input_first_style_3,
                subtitleText = "Minimum of 1, Nullable"
            )
        )

        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
        displayItems.add(
            ButtonFirstStyleDisplayItem(
                id = "debug.settings.export.location.data.button.id",
                titleText = "Export Data"
            )
        )

        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
        displayItems.add(HorizontalStripDisplayItem(leftMargin = 16.dpToPx(), rightMargin = 16.dpToPx()))
        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
        displayItems.add(TitleAndSubtitleSecondStyleDisplayItem(titleText = "GeoHash Filter", subtitleText = ""))

        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
        displayItems.add(
            InputFirstStyleDisplayItem(
                id = "debug.settings.precision.idle",
                titleText = "Idle Precision",
                valueText = String.format(Locale.US, "%d", idlePrecision),
                cellResourceId = R.layout.cell_input_first_style_3,
                subtitleText = "Minimum of 5"
            )
        )

        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
        displayItems.add(
            InputFirstStyleDisplayItem(
                id = "debug.settings.precision.moving",
                titleText = "Moving Precision",
                valueText = String.format(Locale.US, "%d", movingPrecision),
                cellResourceId = R.layout.cell_input_first_style_3,
                subtitleText = "Minimum of 5"
            )
        )

        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
        displayItems.add(
            InputFirstStyleDisplayItem(
                id = "debug.settings.min.match.count",
                titleText = "Minimum Match Required",
                valueText = String.format(Locale.US, "%d", minimumMatchCount),
                cellResourceId = R.layout.cell_input_first_style_3
            )
        )

        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
        displayItems.add(
            InputFirstStyleDisplayItem(
                id = "debug.settings.movement.speed",
                titleText = "Movement Speed (Meters Per Second)",
                valueText = String.format(Locale.US, "%.2f", movementSpeed),
                cellResourceId = R.layout.cell_input_first_style_3
            )
        )

        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
        displayItems.add(
            InputFirstStyleDisplayItem(
                id = "debug.settings.expiration.minutes",
                titleText = "Expiration (Minutes)",
                valueText = String.format(Locale.US, "%d", expiration),
                cellResourceId = R.layout.cell_input_first_style_3
            )
        )

        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
        displayItems.add(HorizontalStripDisplayItem(leftMargin = 16.dpToPx(), rightMargin = 16.dpToPx()))
        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
        displayItems.add(TitleAndSubtitleSecondStyleDisplayItem(titleText = "PRD", subtitleText = ""))

        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
        displayItems.add(
            InputFirstStyleDisplayItem(
                id = "debug.settings.prd.software.min.version.id",
                titleText = "Minimum Software Version",
                valueText = version,
                cellResourceId = R.layout.cell_input_first_style_3
            )
        )

        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
        displayItems.add(
            TitledRunningSwitchDisplayItem(
                id = "debug.settings.simulate.danger.dose",
                titleText = "Simulate Danger Dose",
                items = listOf(
                    RunningSwitch.Item(id = "debug.settings.enabled.simulate.danger.dose.switch.id", title = getString(R.string.yes)),
                    RunningSwitch.Item(id = "debug.settings.disabled.simulate.danger.dose.switch.id", title = getString(R.string.no))
                ),
                idOfSelectedItem = settings["debug.settings.simulate.danger.dose"]?.invoke() ?: "debug.settings.disabled.simulate.danger.dose.switch.id"
            )
        )

        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
        displayItems.add(
            TitledRunningSwitchDisplayItem(
                id = "debug.settings.show.alarm.card.event.id",
                titleText = "Show Alarm Card EventId",
                items = listOf(
                    RunningSwitch.Item(id = "debug.settings.enabled.show.alarm.card.event.id", title = getString(R.string.yes)),
                    RunningSwitch.Item(id = "debug.settings.disabled.show.alarm.card.event.id", title = getString(R.string.no))
                ),
                idOfSelectedItem = settings["debug.settings.show.alarm.card.event.id"]?.invoke() ?: "debug.settings.disabled.show.alarm.card.event.id"
            )
        )

        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
        displayItems.add(
            TitledRunningSwitchDisplayItem(
                id = "debug.settings.secure.ui.switch.id",
                titleText = "Secure UI",
                items = listOf(
                    RunningSwitch.Item(id = "debug.settings.enabled.secure.ui.switch.id", title = getString(R.string.yes)),
                    RunningSwitch.Item(id = "debug.settings.disabled.secure.ui.switch.id", title = getString(R.string.no))
                ),
                idOfSelectedItem = settings["debug.settings.secure.ui.switch.id"]?.invoke() ?: "debug.settings.disabled.secure.ui.switch.id"
            )
        )

        displayItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
        // All rows are inserted at position 0 in a single call, and the field is assigned only
        // after the list is complete.
        adapter.insertItems(displayItems, 0)
        this.adapter = adapter
    }

    /**
     * Returns null when the fragment is not added, or when no child with the tag exists or it is
     * not a CollectionFragment.
     */
    private fun collectionFragment(): CollectionFragment? {
        if(!isAdded) return null
        return childFragmentManager.findFragmentByTag("DebugSettingsFragment.Tag") as? CollectionFragment
    }

    /**
     * Each of these registration methods stores one callback, replacing any earlier one, and
     * returns this so that calls can be chained.
     */
    fun onPressGenerateMockDoseRate(callback: (DebugSettingsFragment) -> Unit): DebugSettingsFragment {
        onPressGenerateMockDoseRate = callback
        return this
    }

    fun onWillGenerateMockDoseRateBySize(callback: (Pair<DebugSettingsFragment, Int>) -> Unit): DebugSettingsFragment {
        onWillGenerateMockDoseRateBySize = callback
        return this
    }

    fun onWillDeleteGeneratedMockDoseRate(callback: (DebugSettingsFragment) -> Unit): DebugSettingsFragment {
        onWillDeleteGeneratedMockDoseRate = callback
        return this
    }

    fun onPressExportLocationData(callback: (DebugSettingsFragment) -> Unit): DebugSettingsFragment {
        onPressExportLocationData = callback
        return this
    }

    fun onNeedRestart(callback: (DebugSettingsFragment) -> Unit): DebugSettingsFragment {
        onNeedRestartCallback = callback
        return this
    }

    fun showInvalidInputMessage(callback: (DebugSettingsFragment, String) -> Unit): DebugSettingsFragment {
        showInvalidInputMessage = callback
        return this
    }

    /**
     * Changes the mode row's subtitle and asks the adapter to rebind that row; if the adapter or
     * the row is missing, nothing changes and the fragment is still returned.
     */
    internal fun updateLocationServiceMode(subTitleText: String): DebugSettingsFragment {
        return adapter?.let { _adapter ->
            (_adapter.itemWith("debug.settings.location.service.mode.id") as? TitleAndSubtitleFourthStyleDisplayItem)?.also {
                it.subtitleText = subTitleText
                _adapter.updateItemWith("debug.settings.location.service.mode.id")
            }
            this
        } ?: this
    }

    /**
     * Called after an interval edit so the row shows the clamped value that was stored, not the
     * raw text.
     */
    internal fun updateLocationServiceInterval(value: String): DebugSettingsFragment {
        return adapter?.let { _adapter ->
            (_adapter.itemWith("debug.settings.location.service.interval") as? InputFirstStyleDisplayItem)?.also {
                it.valueText = value
                _adapter.updateItemWith("debug.settings.location.service.interval")
            }
            this
        } ?: this
    }

    internal fun updateLocationServiceFastestInterval(value: String): DebugSettingsFragment {
        return adapter?.let { _adapter ->
            (_adapter.itemWith("debug.settings.location.service.fastest.interval") as? InputFirstStyleDisplayItem)?.also {
                it.valueText = value
                _adapter.updateItemWith("debug.settings.location.service.fastest.interval")
            }
            this
        } ?: this
    }

    /**
     * The key is the row id itself, which is why onTextInputDone passes its own itemId straight
     * through.
     */
    internal fun updateGeoHashFilterItem(key: String, value: String): DebugSettingsFragment {
        return adapter?.let { _adapter ->
            (_adapter.itemWith(key) as? InputFirstStyleDisplayItem)?.also {
                it.valueText = value
                _adapter.updateItemWith(key)
            }
            this
        } ?: this
    }

    /**
     * Recomputes enabled and interactive from statusOfMockDoseRateGeneration for all six buttons
     * and rebinds each one. The cast is unchecked, so every listed id must exist in the adapter as
     * a ButtonFirstStyleDisplayItem or the call throws.
     */
    fun updateMockDoseRateGenerationItems(): DebugSettingsFragment {
        return adapter?.let { _adapter ->
            listOf(
                "debug.settings.generate.mock.dosereate.1k.button.id",
                "debug.settings.generate.mock.dosereate.5k.button.id",
                "debug.settings.generate.mock.dosereate.10k.button.id",
                "debug.settings.generate.mock.dosereate.50k.button.id",
                "debug.settings.generate.mock.dosereate.100k.button.id",
                "debug.settings.delete.generated.mock.doserate.button.id"
            ).forEach { _itemId ->
                (_adapter.itemWith(_itemId) as ButtonFirstStyleDisplayItem).also {
                    it.isEnabled = statusOfMockDoseRateGeneration == null
                    it.isInteractive = statusOfMockDoseRateGeneration == null
                    _adapter.updateItemWith(_itemId)
                }
            }
            this
        } ?: this
    }

    private fun getBooleanSetting(key: String): Boolean {
        // A missing DebugUtil reads as false, so every switch then shows its disabled option.
        return debugUtil?.getBoolSetting(key) ?: false
    }

    private fun getStringSetting(key: String): String {
        // A missing DebugUtil reads as an empty string, which the callers replace with their
        // defaults through ifEmpty.
        return debugUtil?.getStringSetting(key) ?: ""
    }

    internal fun updateStringSetting(key: String, value: String) {
        // Without DebugUtil the write is dropped, yet the callers still refresh the row, so the
        // screen can show a value that was never stored.
        debugUtil?.updateStringSetting(key, value)
    }

}
