/*
 * Shows date, time, date format, time format and timezone as rows in a child collection fragment,
 * lets the user change them through option prompts, system date and time pickers or a
 * sync-with-device prompt, and hands the edited values back. onViewCreated places a container
 * below the subtitle and adds the child fragment. onResume builds the adapter once the child's
 * collection view can be found, fills the rows from a pending DateTimeSettingsItem and fires
 * onLoaded once. onDestroyView copies the current row values back into that pending item, so the
 * next view rebuild restores them. Rows are found by string id through adapter.itemWith, and each
 * change mutates the row item and then calls updateItemWith to redraw it.
 */
package com.brinovan.accurad.raphael.settings

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.BroadcastReceiver
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.ButtonFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.DateTimeSettingsItem
import com.brinovan.accurad.raphael.models.HorizontalStripDisplayItem
import com.brinovan.accurad.raphael.models.MultipleOptionSelectorFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.TitleAndSubtitleSecondStyleDisplayItem
import com.brinovan.accurad.raphael.models.VerticalSpacingDisplayItem
import com.brinovan.accurad.raphael.shared.CollectionFragment
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder
import com.brinovan.accurad.raphael.shared.DefaultCollectionFragment
import com.brinovan.accurad.raphael.shared.InputFirstStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.dpToPx
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment
import java.util.Calendar

/**
 * Public setters return this, so a caller can chain display, onLoaded, onViewWillDestroy,
 * validator and formatter calls.
 */
class DateTimeSettingsFragment : SubSettingsFragment() {

  // Subject
  private var adapter: CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>? = null
  /**
   * Pending data not yet turned into rows. It is set by display() or by onDestroyView from the
   * live rows, and configureDisplayItems does nothing while it is null.
   */
  private var displayItem: DateTimeSettingsItem? = null
  private var onLoaded: ((DateTimeSettingsFragment) -> Unit)? = null
  private var onViewWillDestroy: ((DateTimeSettingsFragment) -> Unit)? = null
  /**
   * Never set back to true, so onLoaded fires on the first resume of this instance only, not again
   * after a view rebuild.
   */
  private var isNeededToInvokeOnLoadedCallback: Boolean = true
  /**
   * Only stored here for callers to read back through keptObservers; the list is emptied in
   * onDestroyView.
   */
  private val observers: MutableList<BroadcastReceiver> = mutableListOf()

  // Components
  internal var validator: DateTimeSettingsValidator = defaultDateTimeSettingsValidator()
  /**
   * Produces every date, time and timezone text written into the rows; replacing it affects only
   * texts produced afterwards.
   */
  internal var formatter: DateTimeSettingsFormatter = defaultDateTimeSettingsFormatter()
  /**
   * Set to true by the date picker or a confirmed sync and never reset to false here;
   * hasEditedTimeText follows the same rule for time.
   */
  private var hasEditedDateText: Boolean = false
  private var hasEditedTimeText: Boolean = false

  // Lifecycle
  companion object {
    @JvmStatic fun newInstance() = DateTimeSettingsFragment()

  }

  /**
   * The cast below throws unless the root view is a ConstraintLayout that also holds
   * subSettingsSubtitleTextView, since the top constraint refers to that id.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val rootView = view as ConstraintLayout

    val collectionContainerView = FrameLayout(rootView.context)
    // The id is needed both for the ConstraintSet links and as the container for the child
    // fragment transaction.
    collectionContainerView.id = R.id.displaySettingsCollectionFragmentContainer
    rootView.addView(collectionContainerView)

    ConstraintSet().also {
      it.connect(collectionContainerView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
      it.connect(collectionContainerView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
      it.connect(collectionContainerView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
      // The top is tied to the subtitle's TOP edge, not its bottom, so the list starts level with
      // the subtitle.
      it.connect(collectionContainerView.id, ConstraintSet.TOP, R.id.subSettingsSubtitleTextView, ConstraintSet.TOP)
      it.applyTo(rootView)
    }

    title(getString(R.string.date_and_time))

    val collectionFragment = DefaultCollectionFragment()
    childFragmentManager.beginTransaction().also {
      it.replace(collectionContainerView.id, collectionFragment, "date.time.settings.collection.fragment.tag")
      // commit is asynchronous, so the child fragment may not be findable yet; onResume allows for
      // that by leaving the adapter null.
      it.commit()
    }
  }

  override fun onResume() {
    super.onResume()

    // The adapter is built once per view. If the child fragment or its collection view is not reachable
    // yet, the adapter stays null and this block runs again on the next resume.
    if (adapter == null) {
      // Returns null when this fragment is not added or the tagged child is not a
      // CollectionFragment, and the adapter is then left unbuilt.
      collectionFragment()?.let { strongFragment ->
        strongFragment.collectionView()?.let { strongCollectionView ->
          adapter = dateTimeSettingsAdapter().onSelectItem { itemId ->
            val linearLayoutManager = strongCollectionView.layoutManager as LinearLayoutManager
            // Runs on every row tap. It clears focus from all visible input rows before any prompt
            // or picker opens.
            val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
            val lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()

            // Focus is cleared only when both positions are valid. A NO_POSITION result (-1) skips
            // this step.
            when (firstVisibleItemPosition >= 0 && lastVisibleItemPosition >= 0 && firstVisibleItemPosition <= lastVisibleItemPosition) {
              // For example, first 2 and last 5 check positions 2 to 5; rows whose holder is not
              // an InputFirstStyleItemViewHolder, or has no bound holder, are dropped by
              // mapNotNull.
              true -> IntRange(firstVisibleItemPosition, lastVisibleItemPosition).mapNotNull { position ->
                strongCollectionView.findViewHolderForAdapterPosition(position) as? InputFirstStyleItemViewHolder
              }.forEach { viewHolder ->
                viewHolder.valueEditText.clearFocus()
              }
              false -> {
                // Not Runnable
              }
            }

            // Only the six ids below react; spacing, title and strip rows carry no id handled
            // here.
            when (itemId) {
              "sync.button.id" -> handleSyncing()
              "date.format.selector.id" -> showSelectorPromptFor(itemId)
              "date.selector.id" -> showDatePicker()
              "time.format.selector.id" -> showSelectorPromptFor(itemId)
              "time.selector.id" -> adapter?.itemWith("time.format.selector.id")?.let { item ->
                item as? MultipleOptionSelectorFirstStyleDisplayItem
              }.let { item ->
                showTimePicker(validator.is24HourFormat(context, item?.valueText ?: "", item?.optionTexts ?: listOf()))
              }
              "timezone.selector.id" -> showSelectorPromptFor(itemId)
              else -> { }
            }
          }
          // The click handler above casts layoutManager to LinearLayoutManager, which holds
          // because the manager is set here.
          strongCollectionView.adapter = adapter
          // With no item animator, updateItemWith redraws a row without a change animation.
          strongCollectionView.setItemAnimator(null)
          strongCollectionView.layoutManager = LinearLayoutManager(view?.context)
        }
      }
    }

    // Elvis binds tighter than >, so this reads (itemCount ?: 1) > 0. A null adapter counts as 1
    // and is skipped, while an adapter with 0 items gets its rows inserted.
    when (adapter?.itemCount ?: 1 > 0) {
      true -> { }
      false -> configureDisplayItems()
    }

    // A pending item is kept until a resume has an adapter to use it. Later resumes do not
    // reinsert it, and display() called while resumed rebuilds the list directly.
    if (adapter != null) displayItem = null

    when {
      // This fires on the first resume even if the adapter could not be built, and in that case
      // update calls made from the callback find no rows.
      isNeededToInvokeOnLoadedCallback -> {
        isNeededToInvokeOnLoadedCallback = false
        onLoaded?.invoke(this)
        Unit
      }
      else -> Unit
    }
  }

  override fun onDestroyView() {
    // Runs before the rows are read and the adapter is dropped, so the callback can still call
    // updatedDateTimeSettingsItem.
    onViewWillDestroy?.invoke(this)
    // If any of the five selector rows is missing, the previous pending item is kept, not
    // overwritten with null.
    displayItem = updatedDateTimeSettingsItem() ?: displayItem
    // The new view gets a new collection view, so clearing this makes the next onResume build and
    // attach a fresh adapter.
    adapter = null
    observers.clear()
    super.onDestroyView()
  }

  // Lock State Manageable
  override fun onBecomeInteractive() {
    toggleInteractivity(true)
  }

  override fun onBecomeNonInteractive() {
    toggleInteractivity(false)
  }

  // Enable State Manageable
  override fun onBecomeLocked() {
    // Locking turns off both interactivity and the enabled state of the six id rows.
    toggleInteractivity(false)
    toggleEnableStatus(false)
  }

  override fun onBecomeUnlocked() {
    // Interactivity is set to true first because toggleEnableStatus ANDs it with the enabled flag;
    // in the reverse order it would stay false.
    toggleInteractivity(true)
    toggleEnableStatus(true)
  }

  /**
   * When resumed, the rows are rebuilt at once and the pending item is dropped. Otherwise the item
   * waits for onResume to insert it.
   */
  fun display(item: DateTimeSettingsItem): DateTimeSettingsFragment {
    displayItem = item
    when {
      isResumed() -> {
        adapter?.removeAllItems()
        configureDisplayItems()
        displayItem = null
      }
      else -> {
        // Not Runnable
      }
    }
    return this
  }

  fun onLoaded(callback: (DateTimeSettingsFragment) -> Unit): DateTimeSettingsFragment {
    onLoaded = callback
    return this
  }

  fun onViewWillDestroy(callback: (DateTimeSettingsFragment) -> Unit): DateTimeSettingsFragment {
    onViewWillDestroy = callback
    return this
  }

  /**
   * Returns a copy, so changes to the result do not touch the kept list.
   */
  fun keptObservers() = observers.toList()

  fun keepObserver(value: BroadcastReceiver): DateTimeSettingsFragment {
    observers.add(value)
    return this
  }

  /**
   * Returns null when the adapter is null or any of the five selector rows is missing or of
   * another type. Option lists come only from the two format rows and the timezone row.
   */
  fun updatedDateTimeSettingsItem(): DateTimeSettingsItem? {
    val dateItem = adapter?.itemWith("date.selector.id") as? MultipleOptionSelectorFirstStyleDisplayItem ?: return null
    val dateFormatItem = adapter?.itemWith("date.format.selector.id") as? MultipleOptionSelectorFirstStyleDisplayItem ?: return null
    val timeItem = adapter?.itemWith("time.selector.id") as? MultipleOptionSelectorFirstStyleDisplayItem ?: return null
    val timeFormatItem = adapter?.itemWith("time.format.selector.id") as? MultipleOptionSelectorFirstStyleDisplayItem ?: return null
    val timezoneItem = adapter?.itemWith("timezone.selector.id") as? MultipleOptionSelectorFirstStyleDisplayItem ?: return null
    // Argument order is date, date format, time, time format, timezone, then date formats, time
    // formats and timezones.
    return DateTimeSettingsItem(
      dateItem.valueText,
      dateFormatItem.valueText,
      timeItem.valueText,
      timeFormatItem.valueText,
      timezoneItem.valueText,
      dateFormatItem.optionTexts,
      timeFormatItem.optionTexts,
      timezoneItem.optionTexts
    )
  }

  // Customs

  fun validator(value: DateTimeSettingsValidator): DateTimeSettingsFragment {
    // Read at each time-row tap, so a new validator takes effect on the next tap.
    validator = value
    return this
  }

  fun formatter(value: DateTimeSettingsFormatter): DateTimeSettingsFragment {
    formatter = value
    return this
  }

  fun formatter() = formatter

  /**
   * Does nothing when the row is missing. The text is stored as given, with no check against the
   * current format; the other update methods follow the same rule.
   */
  fun updateDate(text: String): DateTimeSettingsFragment {
    (adapter?.itemWith("date.selector.id") as? MultipleOptionSelectorFirstStyleDisplayItem)?.let { item ->
      item.valueText = text
      adapter?.updateItemWith("date.selector.id")
    }
    return this
  }

  fun updateTime(text: String): DateTimeSettingsFragment {
    (adapter?.itemWith("time.selector.id") as? MultipleOptionSelectorFirstStyleDisplayItem)?.let { item ->
      item.valueText = text
      adapter?.updateItemWith("time.selector.id")
    }
    return this
  }

  fun updateDateFormat(text: String): DateTimeSettingsFragment {
    (adapter?.itemWith("date.format.selector.id") as? MultipleOptionSelectorFirstStyleDisplayItem)?.let { item ->
      item.valueText = text
      adapter?.updateItemWith("date.format.selector.id")
    }
    return this
  }

  fun updateTimeFormat(text: String): DateTimeSettingsFragment {
    (adapter?.itemWith("time.format.selector.id") as? MultipleOptionSelectorFirstStyleDisplayItem)?.let { item ->
      item.valueText = text
      adapter?.updateItemWith("time.format.selector.id")
    }
    return this
  }

  fun updateTimezone(text: String): DateTimeSettingsFragment {
    (adapter?.itemWith("timezone.selector.id") as? MultipleOptionSelectorFirstStyleDisplayItem)?.let { item ->
      item.valueText = text
      adapter?.updateItemWith("timezone.selector.id")
    }
    return this
  }

  fun hasEditedDateText() = hasEditedDateText

  fun hasEditedTimeText() = hasEditedTimeText

  private fun collectionFragment(): CollectionFragment? {
    // childFragmentManager throws when the fragment is not attached, so the isAdded check comes
    // first.
    return when (isAdded) {
      true -> childFragmentManager.findFragmentByTag("date.time.settings.collection.fragment.tag") as? CollectionFragment
      false -> null
    }
  }

  /**
   * Inserts at position 0 and assumes the list is empty; onResume and display only call it after
   * confirming or making that so. It returns early with no pending item.
   */
  private fun configureDisplayItems(): DateTimeSettingsFragment {
    val item = displayItem ?: return this

    // The six ids used here must match those looked up by itemWith elsewhere. Only the format and
    // timezone rows get option lists, which the prompt later shows.
    adapter?.insertItems(listOf<CollectionItem>(
      VerticalSpacingDisplayItem(height = 16.dpToPx()),
      ButtonFirstStyleDisplayItem("sync.button.id", getString(R.string.sync_with_phone)),
      VerticalSpacingDisplayItem(height = 32.dpToPx()),
      TitleAndSubtitleSecondStyleDisplayItem(titleText = getString(R.string.date)),
      VerticalSpacingDisplayItem(height = 8.dpToPx()),
      HorizontalStripDisplayItem(leftMargin = 16.dpToPx(), rightMargin = 16.dpToPx()),
      VerticalSpacingDisplayItem(height = 16.dpToPx()),
      MultipleOptionSelectorFirstStyleDisplayItem("date.selector.id", getString(R.string.set_date), valueText = item.date),
      VerticalSpacingDisplayItem(height = 16.dpToPx()),
      HorizontalStripDisplayItem(leftMargin = 16.dpToPx(), rightMargin = 16.dpToPx()),
      VerticalSpacingDisplayItem(height = 16.dpToPx()),
      MultipleOptionSelectorFirstStyleDisplayItem("date.format.selector.id", getString(R.string.set_format), valueText = item.dateFormat, optionTexts = item.dateFormats),
      VerticalSpacingDisplayItem(height = 32.dpToPx()),
      TitleAndSubtitleSecondStyleDisplayItem(titleText = getString(R.string.time)),
      VerticalSpacingDisplayItem(height = 8.dpToPx()),
      HorizontalStripDisplayItem(leftMargin = 16.dpToPx(), rightMargin = 16.dpToPx()),
      VerticalSpacingDisplayItem(height = 16.dpToPx()),
      MultipleOptionSelectorFirstStyleDisplayItem("time.selector.id", getString(R.string.set_time), valueText = item.time),
      VerticalSpacingDisplayItem(height = 16.dpToPx()),
      HorizontalStripDisplayItem(leftMargin = 16.dpToPx(), rightMargin = 16.dpToPx()),
      VerticalSpacingDisplayItem(height = 16.dpToPx()),
      MultipleOptionSelectorFirstStyleDisplayItem("time.format.selector.id", getString(R.string.set_format), valueText = item.timeFormat, optionTexts = item.timeFormats),
      VerticalSpacingDisplayItem(height = 32.dpToPx()),
      TitleAndSubtitleSecondStyleDisplayItem(titleText = getString(R.string.timezone)),
      VerticalSpacingDisplayItem(height = 8.dpToPx()),
      HorizontalStripDisplayItem(leftMargin = 16.dpToPx(), rightMargin = 16.dpToPx()),
      VerticalSpacingDisplayItem(height = 16.dpToPx()),
      MultipleOptionSelectorFirstStyleDisplayItem("timezone.selector.id", getString(R.string.set_timezone), valueText = item.timezone, optionTexts = item.timezones, inputWidth = 220.dpToPx()),
      VerticalSpacingDisplayItem(height = 32.dpToPx())
    ), 0)
    return this
  }

  /**
   * Rows missing from the adapter or of another type are skipped.
   */
  private fun toggleInteractivity(isInteractive: Boolean): DateTimeSettingsFragment {
    listOfInteractibleIds().forEach { id ->
      when (val item = adapter?.itemWith(id)) {
        is MultipleOptionSelectorFirstStyleDisplayItem -> {
          item.isInteractive = isInteractive
          adapter?.updateItemWith(id)
        }
        is ButtonFirstStyleDisplayItem -> {
          item.isInteractive = isInteractive
          adapter?.updateItemWith(id)
        }
        else -> { }
      }
    }
    return this
  }

  private fun toggleEnableStatus(isEnabled: Boolean): DateTimeSettingsFragment {
    listOfInteractibleIds().forEach { id ->
      when (val item = adapter?.itemWith(id)) {
        is MultipleOptionSelectorFirstStyleDisplayItem -> {
          // Enabling cannot turn interactivity on: true AND true stays true, but false AND true
          // stays false. Disabling always forces it to false.
          item.isInteractive = item.isInteractive && isEnabled
          item.isEnabled = isEnabled
          // Only selector titles get dimmed; the button's color is left as is.
          item.titleColorResource = when (item.isEnabled) {
            true -> android.R.color.white
            false -> R.color.white_with_opacity_1
          }
          adapter?.updateItemWith(id)
        }
        is ButtonFirstStyleDisplayItem -> {
          item.isInteractive = item.isInteractive && isEnabled
          item.isEnabled = isEnabled
          adapter?.updateItemWith(id)
        }
        else -> { }
      }
    }
    return this
  }

  private fun listOfInteractibleIds(): List<String> {
    return listOf(
      "sync.button.id",
      "date.selector.id",
      "date.format.selector.id",
      "time.selector.id",
      "time.format.selector.id",
      "timezone.selector.id"
    )
  }

  /**
   * Opens a single-choice prompt of the row's options and stores the chosen option as the row
   * value.
   */
  internal fun showSelectorPromptFor(id: String): DateTimeSettingsFragment {
    (adapter?.itemWith(id) as? MultipleOptionSelectorFirstStyleDisplayItem)?.let { item ->
      val itemValueText = item.valueText
      // If the prompt cannot be shown, nothing happens.
      showMultipleSelectorPromptFragment(childFragmentManager)?.let { fragment ->
        fragment.isSingleSelection(true).title(item.titleText)?.display(item.optionTexts.map { option ->
          MultipleSelectorPromptDisplayItem(option, option, isSelected = item.valueText == option)
        })?.onWillTriggerPositiveAction { localFragment ->
          localFragment.selectedIds().firstOrNull()?.let { selectedId ->
            item.valueText = selectedId
            adapter?.updateItemWith(id)
            // Re-render the dependent date or time value using the newly selected format
            when (id) {
              "date.format.selector.id" -> updateDate(
                formatter.reformatDateText(context,
                (adapter?.itemWith("date.selector.id") as? MultipleOptionSelectorFirstStyleDisplayItem)?.valueText ?: "", itemValueText, selectedId)
              )
              "time.format.selector.id" -> updateTime(
                formatter.reformatTimeText(context,
                (adapter?.itemWith("time.selector.id") as? MultipleOptionSelectorFirstStyleDisplayItem)?.valueText ?: "", itemValueText, selectedId)
              )
              else -> { }
            }
          }
          localFragment.dismiss()
        }
      }
    }
    return this
  }

  /**
   * The picker opens on the device's current date, not the row's value. Calendar.MONTH is
   * zero-based, the same as DatePickerDialog, and the picked month goes to the formatter
   * unchanged.
   */
  internal fun showDatePicker(): DateTimeSettingsFragment {
    val strongContext = context ?: return this

    val calendar = Calendar.getInstance()
    val year = calendar.get(Calendar.YEAR)
    val month = calendar.get(Calendar.MONTH)
    val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)

    DatePickerDialog(strongContext, R.style.Raphael_DatePickerDialog,
        DatePickerDialog.OnDateSetListener { _, setYear, setMonth, setDayOfMonth ->
          updateDate(formatter.toDateText(strongContext, setYear, setMonth, setDayOfMonth, (adapter?.itemWith("date.format.selector.id") as? MultipleOptionSelectorFirstStyleDisplayItem)?.valueText ?: ""))
          hasEditedDateText = true
        }, year, month, dayOfMonth).show()

    return this
  }

  /**
   * The caller decides 24-hour mode; the picker opens at the device's current hour and minute.
   */
  internal fun showTimePicker(is24HourFormat: Boolean): DateTimeSettingsFragment {
    val strongContext = context ?: return this

    val calendar = Calendar.getInstance()
    val hour = calendar.get(Calendar.HOUR_OF_DAY)
    val minute = calendar.get(Calendar.MINUTE)

    TimePickerDialog(strongContext, R.style.Raphael_DatePickerDialog,
        TimePickerDialog.OnTimeSetListener { _, setHour, setMinute ->
          updateTime(formatter.toTimeText(strongContext, setHour, setMinute, (adapter?.itemWith("time.format.selector.id") as? MultipleOptionSelectorFirstStyleDisplayItem)?.valueText ?: ""))
          hasEditedTimeText = true
        }, hour, minute, is24HourFormat).show()

    return this
  }

  /**
   * Returns without a prompt unless both format rows exist, since the device time must be
   * formatted in the rows' current formats.
   */
  internal fun handleSyncing(): DateTimeSettingsFragment {
    val dateFormat = (adapter?.itemWith("date.format.selector.id") as? MultipleOptionSelectorFirstStyleDisplayItem)?.valueText ?: return this
    val timeFormat = (adapter?.itemWith("time.format.selector.id") as? MultipleOptionSelectorFirstStyleDisplayItem)?.valueText ?: return this

    val calendar = Calendar.getInstance()
    val timeZone = calendar.timeZone
    val year = calendar.get(Calendar.YEAR)
    val month = calendar.get(Calendar.MONTH)
    val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
    val hour = calendar.get(Calendar.HOUR_OF_DAY)
    val minute = calendar.get(Calendar.MINUTE)

    val dateText = formatter.toDateText(context, year, month, dayOfMonth, dateFormat)
    val timeText = formatter.toTimeText(context, hour, minute, timeFormat)
    // rawOffset excludes daylight saving and getOffset at the current instant includes it; for
    // example, 3600000 and 7200000 ms during summer time.
    val timezoneText = formatter.toTimezoneText(context, timeZone.rawOffset, timeZone.getOffset(calendar.timeInMillis))

    showSimplePromptFragment(childFragmentManager)?.let { fragment ->
      fragment.setCancelable(true)
      fragment.title(getString(R.string.update))?.subtitle(
          getString(
              R.string.date_time_sync_confirmation_message,
              dateText,
              timeText,
              timezoneText
          )
        )?.positiveButton(getString(R.string.ok))?.negativeButton(getString(R.string.cancel))?.subtitleText(4)?.onWillTriggerNegativeAction { fragment ->
        fragment.dismiss()
      }?.onWillTriggerPositiveAction { fragment ->
        updateDate(dateText).updateTime(timeText).updateTimezone(timezoneText)
        hasEditedDateText = true
        hasEditedTimeText = true
        fragment.dismiss()
      }
    }

    return this
  }

}
