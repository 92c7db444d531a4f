/*
 * Renders a RecyclerView list of alarm groups, each group a card that shows either all its alarm
 * items stacked vertically (expanded) or one front item with dimmed, shrinking placeholder cards
 * behind it (collapsed). getItemViewType encodes both the item count and the expanded state into
 * the view type, so onCreateViewHolder can build a view tree with exactly the right number of
 * child views and animations for that shape. Child views are tagged with a prefix plus their
 * index, and onBindViewHolder finds them again by those tags to fill in text, masks and click
 * listeners. When a group's shouldAnimate flag is set, bind plays the animations stored on the
 * holder at creation time and then clears the flag so later rebinds of the same group show the
 * final state without replaying.
 */
package com.brinovan.accurad.raphael.events.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.brinovan.accurad.prdtools.round
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.events.AlarmListCellGroup
import com.brinovan.accurad.raphael.events.AlarmListCellItem
import com.brinovan.accurad.raphael.events.GroupedAlarmListFragment
import com.brinovan.accurad.raphael.shared.AlarmEventGroupCollapseButtonAnimation
import com.brinovan.accurad.raphael.shared.AlarmEventGroupCollapseButtonIconAnimation
import com.brinovan.accurad.raphael.shared.AlarmEventGroupTimePanelBottomAnimation
import com.brinovan.accurad.raphael.shared.AlarmEventGroupTimePanelLeftRightAnimation
import com.brinovan.accurad.raphael.shared.AlarmEventItemMaskAnimation
import com.brinovan.accurad.raphael.shared.AlarmEventItemMoveDownAnimation
import com.brinovan.accurad.raphael.shared.AlarmEventItemScaleUpAnimation
import com.brinovan.accurad.raphael.shared.AlarmEventItemTimeAnimation
import com.brinovan.accurad.raphael.shared.AlphaAnimationListener
import com.brinovan.accurad.raphael.shared.GroupedAlarmListAnimations
import com.brinovan.accurad.raphael.shared.SwipeContainer
import com.brinovan.accurad.raphael.shared.SwipeListener
import com.brinovan.accurad.raphael.shared.dpToPx
import kotlin.math.abs
import kotlin.math.truncate

/**
 * Adapter over a fixed groups list; taps are reported through the three optional listeners, any of
 * which may be null, in which case the matching taps do nothing.
 */
class GroupedAlarmListAdapter (
    private val context: Context,
    private val displayOptions: GroupedAlarmListFragment.DisplayOptions,
    private val toggleGroupListener: ToggleGroupListener? = null,
    private val alarmItemSelectListener: AlarmItemSelectListener? = null,
    private val alarmGroupTimeSelectListener: AlarmGroupTimeSelectListener? = null,
    private val groups: List<AlarmListCellGroup>) : RecyclerView.Adapter<GroupedAlarmListAdapter.ViewHolder>() {

    /**
     * Holds the inflated group cell plus the animations built for it in onCreateViewHolder, keyed
     * by the animation name constants, some with an item index appended, so bind can reuse them
     * instead of creating new ones.
     */
    class ViewHolder(
        val view: View,
        val animations: HashMap<String, Animation>): RecyclerView.ViewHolder(view)

    /**
     * Receives the adapter position of a group whose collapse button, or collapsed front card, was
     * tapped.
     */
    interface ToggleGroupListener {
        fun onToggle(position: Int)
    }

    /**
     * Receives the item whose expanded card was tapped while its swipe menu was closed.
     */
    interface AlarmItemSelectListener {
        fun onSelect(item: AlarmListCellItem)
    }

    /**
     * Receives the adapter position of a group whose left time panel was tapped.
     */
    interface AlarmGroupTimeSelectListener {
        fun onSelect(position: Int)
    }

    companion object {
        private const val tag = "GroupedAlarmListAdapter"

        /**
         * Tag and animation-key prefixes ending in an underscore get an item index appended, e.g.
         * "tagAlarmItemRoot_2"; creation and lookup must build them the same way or
         * findViewWithTag returns nothing.
         */
        private const val tagAlarmItemTimeRoot = "tagAlarmItemTimeRoot_"
        private const val tagAlarmItemTimeMask = "tagAlarmItemTimeMask_"
        private const val tagAlarmItemTimeText = "tagAlarmItemTimeText_"

        private const val tagAlarmItemRoot = "tagAlarmItemRoot_"
        private const val tagAlarmItemDetail = "tagAlarmItemDetail_"
        private const val tagAlarmItemMask = "tagAlarmItemMask_"

        private const val animationAlarmItemDown = "animationAlarmItemDown_"
        private const val animationAlarmItemTime = "animationAlarItemTime_"
        private const val animationAlarmGroupCollapseBtnBg = "animationAlarmGroupCollapseBtnBg"
        private const val animationAlarmGroupCollapseBtnIcon = "animationAlarmGroupCollapseBtnIcon"
        private const val animationAlarmGroupTimeLeftRightBg = "animationAlarmGroupTimeLeftRightBg"
        private const val animationAlarmGroupTimeBottomBg = "animationAlarmGroupTimeBottomBg"
    }

    /**
     * Cap on how many stacked layers affect the counter offset; cardGradient is 0.25, so a layer's
     * mask alpha is 0.25 times its index.
     */
    private val visibleCards = 4
    private val cardGradient = 1f / visibleCards

    /**
     * Per-layer shrink factor for the collapsed stack; also passed to the expand animations so
     * their sizes match the dummy cards.
     */
    internal val resizer = 0.05

    /**
     * Card width taken from the shorter screen side, so it stays the same when the device rotates.
     */
    internal val alarmItemWidth: Int

    // size for evenly displayed items dependent on screen resolution
    init {
        // Reads the system display metrics, not the context's, so the size does not depend on the
        // window this adapter is shown in.
        val displayMetrics = Resources.getSystem().displayMetrics
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels

        alarmItemWidth = if (width > height) {
            // landscape
            height - dpToPx(84)
        } else {
            // portrait
            width - dpToPx(84)
        }
    }

    /**
     * Fixed row height; all vertical offsets (item top margins, panel heights, dummy sizes) are
     * multiples or fractions of it.
     */
    private val alarmItemHeight = dpToPx(100)

    private val alarmGroupRightPanelFooterHeight = dpToPx(60)

    /**
     * Builds a cell shaped for one view type: a positive value gives an expanded group with that
     * many items, a negative one a collapsed group of that size. Because the shape is fixed here,
     * a holder is only ever rebound to groups with the same count and state.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val mView = LayoutInflater.from(context).inflate(R.layout.cell_alarm_group, parent, false)
        val animations = HashMap<String, Animation>()


        //get views from view which wraps include
        val timePanel = mView.findViewById<RelativeLayout>(R.id.alarmGroupTimePanel)
        val alarmItemsPanel = mView.findViewById<ConstraintLayout>(R.id.alarmGroupRightPanel)
        val alarmCountTextView = mView.findViewById<TextView>(R.id.alarmListCellCounter)

        // work out alarm count from view type (-count for a collapsed group)
        val count = abs(viewType)
        // set alarm counter text, singular or plural form
        val formatText = if (count == 1)
            // Picks the singular format for exactly one alarm and the plural one for every other
            // count.
            context.resources.getString(R.string.format_alarm_counter_s)
        else
            context.resources.getString(R.string.format_alarm_counter_p)
        val alarmCounterText = String.format(formatText, count)
        alarmCountTextView.text = alarmCounterText
        setAlarmCountMargins(alarmCountTextView, count)

        // Example for viewType 3: the time panel gets height 3 * alarmItemHeight and the items
        // panel that plus the footer height.
        if (viewType > 0) { // expanded group, add alarm items
            val alarmItemsPanelHeight = (alarmItemHeight * viewType) + alarmGroupRightPanelFooterHeight
            timePanel.layoutParams.height = alarmItemHeight * viewType
            alarmItemsPanel.layoutParams.height = alarmItemsPanelHeight

            // Builds items from index viewType-1 down to 0, so index 0 is added last and drawn
            // above the others; each index also gets a time row and two animations keyed by that
            // index.
            var idx = viewType
            while (idx >= 1) { // logic is reversed as items are stacked on top of each other
                val alarmItem = createAlarmEventItem(alarmItemsPanel, idx - 1) // create alarm items
                alarmItemsPanel.addView(alarmItem)

                // set onTouch listener for each alarm item
                val itemDetails = getAlarmItemDetail(alarmItem, idx - 1)
                // Each item's detail view gets its own SwipeListener, so swipe handling is per
                // card.
                itemDetails.setOnTouchListener(SwipeListener(context))

                val timeItem = createAlarmTimeItem(timePanel, idx - 1)
                timePanel.addView(timeItem)

                val alarmItemRoot = getAlarmItemRoot(alarmItemsPanel, idx -1)
                animations["$animationAlarmItemDown${idx - 1}"]= createAlarmItemExpandAnimation(alarmItemRoot, idx - 1, count)
                animations["$animationAlarmItemTime${idx - 1}"] = AlarmEventItemTimeAnimation(idx - 1,count)

                idx--
            }

            // Group-level animations are built only for expanded groups, which is why bind must
            // look them up with null checks.
            animations[animationAlarmGroupCollapseBtnBg] = AlarmEventGroupCollapseButtonAnimation(count, alarmItemWidth)
            animations[animationAlarmGroupCollapseBtnIcon] = AlarmEventGroupCollapseButtonIconAnimation(count)
            animations[animationAlarmGroupTimeLeftRightBg] = AlarmEventGroupTimePanelLeftRightAnimation(count, alarmItemHeight * viewType)
            animations[animationAlarmGroupTimeBottomBg] = AlarmEventGroupTimePanelBottomAnimation(count, alarmItemHeight * viewType)
        } else {
            // collapsed group, add a dummy item to display behind the alarm item
            // dummy item layer number is reversed, with 1 closest to front
            var idx = count - 1
            // For a collapsed group of 4, dummies are added for layers 3, 2, 1 in that order, so
            // the deepest and smallest one sits at the back.
            while (idx >= 1) {
                val dummyItem = createDummyItem(alarmItemsPanel, idx)
                alarmItemsPanel.addView(dummyItem)
                idx--
            }
            // add alarm item (designed to be always last child in sequence)
            val alarmItem = createAlarmEventItem(parent, 0)
            // Added after every dummy so it is the last child and appears in front of the stack;
            // bind finds its views under index 0.
            alarmItemsPanel.addView(alarmItem)
        }

        return ViewHolder(mView, animations)
    }

    /**
     * One row per group; items inside a group are child views, not separate rows.
     */
    override fun getItemCount(): Int {
        return groups.size
    }

    /**
     * Example: an expanded group with 3 items returns 3, a collapsed one returns -3; keeping the
     * sign keeps expanded and collapsed holders in separate pools.
     */
    override fun getItemViewType(position: Int): Int {
        var count = groups[position].items.size
        // if group is collapsed give it negative view type
        if (!groups[position].isExpanded) count *= -1

        return count
    }

    // this equates to a group view in the list
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, pos: Int) {
        val group = groups[pos]

        // get views from recycler view position
        val timePanelLeft = holder.view.findViewById<RelativeLayout>(R.id.alarmGroupTimePanel)
        // group time panel click listener
        timePanelLeft.setOnClickListener(AlarmGroupTimeClickListener(pos, alarmGroupTimeSelectListener))
        val alarmItemsPanel = holder.view.findViewById<View>(R.id.alarmGroupRightPanel)

        val collapseBtn = holder.view.findViewById<View>(R.id.alarmListCellCollapse)
        collapseBtn.setOnClickListener(AlarmGroupToggleClickListener(pos, toggleGroupListener))
        val collapseBtnIcon = holder.view.findViewById<View>(R.id.alarmListCellCollapseIcon)

        // duration
        val durationTextView = holder.view.findViewById<TextView>(R.id.alarmGroupDuration)
        // Duration text is always set; the three fields below each start visible and are hidden
        // when their text is empty or the display option turns them off.
        durationTextView.text = group.durationText
        // centered date
        val centeredDateTextView = holder.view.findViewById<TextView>(R.id.alarmGroupCenteredDate)
        centeredDateTextView.text = group.dateText
        centeredDateTextView.visibility = View.VISIBLE
        if (!(group.dateText.isNotEmpty() && displayOptions.showCenteredGroupDate)) {
            // no date text set or preference disallows
            centeredDateTextView.visibility = View.GONE
        }
        // date
        val dateTextView = holder.view.findViewById<TextView>(R.id.alarmGroupDate)
        dateTextView.text = group.dateText
        dateTextView.visibility = View.VISIBLE
        if (!(group.dateText.isNotEmpty() && displayOptions.showGroupDate)) {
            // no date text set or preference disallows
            dateTextView.visibility = View.GONE
        }
        // prd id
        val prdIdTextView = holder.view.findViewById<TextView>(R.id.alarmGroupPrd)
        prdIdTextView.text = group.prdText
        prdIdTextView.visibility = View.VISIBLE
        // The PRD id also needs a non-empty date text, so a group without a date never shows its
        // PRD id.
        if (!(group.prdText.isNotEmpty()
                && group.dateText.isNotEmpty()
                && displayOptions.showGroupPrdId)) {
            // no prd or date text set or preference disallows
            prdIdTextView.visibility = View.GONE
        }

        // if group is expanded
        if (group.isExpanded) {
            // draw alarm items
            var idx = 0
            // Walks the items in index order, matching the tags set in onCreateViewHolder; this
            // needs the holder to have been built for exactly group.items.size items.
            while (idx < group.items.size) {

                // add alarm items
                val timeTextView = getAlarmTimeText(timePanelLeft, idx)
                // Example: index 3 gives "03:00 AM"; loadAlarmDetailData later writes
                // item.timeText to the same TextView.
                val timeFormatText = "${idx.toString().padStart(2, '0')}:00 AM"
                timeTextView.text = timeFormatText

                // Clears any swipe menu left open from the previous binding of this recycled card
                // before attaching the select listener.
                val expandedCell = getAlarmItemDetail(alarmItemsPanel, idx)
                expandedCell.hideMenu()
                expandedCell.setOnClickListener(
                    AlarmGroupItemSelectListener(
                        expandedCell,
                        group.items[idx],
                        alarmItemSelectListener
                    )
                )

                // The time row at the same index receives the item's time and icon.
                val timeItemRoot = getAlarmTimeItemRoot(timePanelLeft, idx)
                loadAlarmDetailData(group.items[idx], expandedCell, timeItemRoot)

                val alarmCardMask = getAlarmItemMask(alarmItemsPanel, idx)

                // Index 0 is the top card: it is never animated and its mask is always cleared.
                if (idx > 0) {
                    // get view
                    val alarmCardView = getAlarmItemRoot(alarmItemsPanel, idx)

                    // animate only new item additions
                    if (group.shouldAnimate) {
                        // Starts the stored move-down animation and the matching time-row
                        // animation; each index has its own entry in holder.animations.
                        animateAlarmEventItem(alarmCardView, idx, holder.animations["$animationAlarmItemDown${idx}"])
                        val timeCardAnim = holder.animations["$animationAlarmItemTime${idx}"]
                        if (timeCardAnim != null) timeItemRoot.startAnimation(timeCardAnim)
                    } else {
                        // Without animation the card is shown at once with no dimming.
                        alarmCardMask.alpha = 0f
                    }
                } else {
                    // ensure top z-order item has no mask
                    alarmCardMask.alpha = 0f
                }
                idx++
            }

            // Collapse button and time panel background animations only run together with the item
            // animations for a newly expanded group.
            if (group.shouldAnimate) {
                animateCollapseButton(holder.view, holder.animations)
                animateAlarmEventTimePanel(holder.view, holder.animations)
            }

            // set invisible collapsed panel
            holder.view.findViewById<View>(R.id.alarmGroupTimeCollapsed).visibility = View.GONE
            // hide alarm counter text view
            holder.view.findViewById<TextView>(R.id.alarmListCellCounter).visibility = View.GONE
        } else {
            // view is collapsed
            val expandedCell = getAlarmItemDetail(alarmItemsPanel, 0)
            // Swipe menus are closed here too, since this card may have been left open in a
            // previous binding.
            expandedCell.hideMenu() // this cleans up any hidden swipe menu

            // collapsed group always has just one alarm event item displayed
            expandedCell.setOnClickListener(AlarmGroupToggleClickListener(pos, toggleGroupListener))
            // Fills the single front card from the group's first and last items, which needs at
            // least one item in the group.
            loadCollapsedAlarmData(group.items, expandedCell, holder.view)
            val alarmCardMask = getAlarmItemMask(alarmItemsPanel, 0)
            alarmCardMask.alpha = 0f

            // Collapsed groups have no collapse button; tapping the front card toggles instead.
            collapseBtn.visibility = View.GONE
            collapseBtnIcon.visibility = View.GONE
        }

        // clear animate instruction
        group.shouldAnimate = false

        // Drawn after both branches so the border reflects the group's selection state in every
        // form.
        drawAlarmGroupTimeBg(holder.view, group)

        // last group in the list has an invisible divider
        holder.view.findViewById<View>(R.id.alarmListGroupDivider).visibility =
            if (pos == groups.size - 1) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Inflates one alarm card, tags its root, detail and mask with the index, and places it pos
     * rows down: index 2 gets a top margin of 2 * alarmItemHeight.
     */
    private fun createAlarmEventItem(parent: ViewGroup, pos: Int): View {
        val alarmItem = LayoutInflater.from(parent.context).inflate(R.layout.cell_alarm_group_item, parent, false)

        // tag each sub-item of alarm event with unique tag incl pos in recycler view
        alarmItem.findViewById<View>(R.id.alarmEventItemRoot).tag = "$tagAlarmItemRoot$pos"
        // The detail view is looked up as a SwipeContainer, so the layout must supply that type
        // under this id.
        alarmItem.findViewById<View>(R.id.alarmEventItemDetails).tag = "$tagAlarmItemDetail$pos"
        alarmItem.findViewById<View>(R.id.alarmEventItemMask).tag = "$tagAlarmItemMask$pos"

        // ensure each alarmItem is correct height and margin
        val layoutParams = alarmItem.layoutParams
        // The height is set for every layout; the top anchor and margin apply only when the params
        // are ConstraintLayout params.
        layoutParams.height = alarmItemHeight
        if (layoutParams is ConstraintLayout.LayoutParams) {
            layoutParams.topToTop = parent.top
            layoutParams.topMargin = pos * alarmItemHeight
        }

        return alarmItem
    }

    /**
     * These lookups search the whole subtree under parent, so the index suffix is what keeps cards
     * in the same group apart.
     */
    private fun getAlarmItemRoot(parent: View, pos: Int): View {
        return parent.findViewWithTag("$tagAlarmItemRoot$pos")
    }

    private fun getAlarmItemDetail(parent: View, pos: Int): SwipeContainer {
        return parent.findViewWithTag("$tagAlarmItemDetail$pos")
    }

    internal fun getAlarmItemMask(parent: View, pos: Int): View {
        return parent.findViewWithTag("$tagAlarmItemMask$pos")
    }

    private fun createAlarmTimeItem(parent: ViewGroup, pos: Int): View {
        val timeItem = LayoutInflater.from(parent.context).inflate(R.layout.cell_alarm_group_time_item, parent, false)

        // tag each time item with pos in recycler view
        timeItem.tag = "$tagAlarmItemTimeRoot$pos"
        // tag text view of each item with pos in recycler view
        timeItem.findViewById<View>(R.id.alarmItemTime).tag = "$tagAlarmItemTimeText$pos"

        // ensure each time item has correct top margin
        val layoutParams = timeItem.layoutParams
        // Time rows get the same pos * alarmItemHeight top offset as their cards, so each time
        // lines up with its card.
        if (layoutParams is RelativeLayout.LayoutParams) {
            layoutParams.topMargin = pos * alarmItemHeight
        }

        return timeItem
    }

    private fun getAlarmTimeItemRoot(parent: View, pos: Int): View {
        return parent.findViewWithTag("$tagAlarmItemTimeRoot$pos")
    }

    private fun getAlarmTimeText(parent: View, pos: Int): TextView {
        return parent.findViewWithTag("$tagAlarmItemTimeText$pos")
    }

    private fun createDummyItem(parent: ConstraintLayout, pos: Int): View {
        val dummyItem = LayoutInflater.from(parent.context).inflate(R.layout.cell_alarm_group_dummy_item, parent, false)
        val mask = dummyItem.findViewById<View>(R.id.dummyAlarmItemMask)

        // tag mask with pos in parent
        mask.tag = "$tagAlarmItemTimeMask$pos"

        // work out size for evenly stacked dummy items
        val stackMultiplier = (resizer * pos).round(3)
        // Example for pos 2: the multiplier is about 0.1, so the dummy is 90% as wide and tall as
        // a card, inset by 5% of the width on the start side and pushed down 10% of the height.
        val widthReduction = (alarmItemWidth * stackMultiplier) / 2
        val topMarginMultiplier = alarmItemHeight * stackMultiplier

        // Values are truncated to whole pixels before being used as sizes.
        val dummyWidth = truncate(alarmItemWidth - (alarmItemWidth * stackMultiplier)).toInt()
        val dummyHeight = truncate(alarmItemHeight - topMarginMultiplier).toInt()
        val dummyTopPos = if (pos > 0) truncate(topMarginMultiplier).toInt() else 0


        // New params replace the inflated ones, anchoring the dummy to the parent's top and start
        // edges.
        val layoutParams = ConstraintLayout.LayoutParams(dummyWidth, dummyHeight)
        layoutParams.topToTop = parent.top
        layoutParams.startToStart = parent.left
        layoutParams.leftToLeft = parent.left
        layoutParams.setMarginStart(truncate(widthReduction).toInt())
        layoutParams.topMargin = dummyTopPos

        dummyItem.layoutParams = layoutParams
        // The mask darkens deeper layers: pos 1 gets alpha 0.25, pos 3 gets 0.75.
        mask.alpha = cardGradient * pos

        return dummyItem
    }

    /**
     * Builds the move-down animation for the card at pos; when it ends, a scale-up animation and a
     * mask fade starting from cardGradient * pos begin on the same view, so the three run in
     * sequence each time the stored animation plays.
     */
    private fun createAlarmItemExpandAnimation(view: View, pos: Int, itemCount: Int): Animation {
        val alpha = (cardGradient * pos)

        val animationDown = AlarmEventItemMoveDownAnimation(pos, itemCount, resizer, alarmItemWidth)
        animationDown.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            // A new scale-up and mask animation are created on every run, while the move-down
            // animation itself is reused.
            override fun onAnimationEnd(animation: Animation) {
                val correlativeAnimationScaleUp = AlarmEventItemScaleUpAnimation(pos, itemCount, resizer, alarmItemWidth)
                view.startAnimation(correlativeAnimationScaleUp)
                // run alpha on mask at same time as scale
                val alarmCardMask = getAlarmItemMask(view, pos)
                val alarmCardMaskAnimation = AlarmEventItemMaskAnimation(alpha)
                alarmCardMaskAnimation.setAnimationListener(
                    AlphaAnimationListener(
                        alarmCardMask,
                        alarmCardMaskAnimation.startAlpha
                    )
                )
                alarmCardMask.startAnimation(alarmCardMaskAnimation)
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })

        return animationDown
    }

    /**
     * Starts the card's stored animation if present, darkens its mask to its layer alpha, then
     * clears the mask after the card-item duration so the card ends fully visible.
     */
    private fun animateAlarmEventItem(alarmCardView: View, pos: Int, alarmCardViewAnimation: Animation?) {
        if (alarmCardViewAnimation != null) alarmCardView.startAnimation(alarmCardViewAnimation)

        // The mask is searched inside the card root, so it must be a descendant of that view.
        val alarmCardMask = getAlarmItemMask(alarmCardView, pos)
        alarmCardMask.alpha = cardGradient * pos
        // postDelayed runs the reset on the main thread after the delay; if the view is rebound
        // before then, the reset still happens.
        alarmCardView.postDelayed(
            { alarmCardMask.alpha = 0f },
            GroupedAlarmListAnimations.durations.cardItem
        )
    }

    /**
     * Plays the two time panel background animations, skipping any not created for this holder
     * (collapsed holders have none).
     */
    private fun animateAlarmEventTimePanel(view: View, animations: HashMap<String, Animation>) {
        val groupRightBgAnimation = animations[animationAlarmGroupTimeLeftRightBg]
        if (groupRightBgAnimation != null)
            view.findViewById<View>(R.id.alarmGroupTimeBgLeftRight).startAnimation(groupRightBgAnimation)

        val groupBottomBgAnimation = animations[animationAlarmGroupTimeBottomBg]
        if (groupBottomBgAnimation != null)
            view.findViewById<View>(R.id.alarmGroupTimeBgBottom).startAnimation(groupBottomBgAnimation)
    }

    /**
     * Plays the collapse button background and icon animations when the holder has them.
     */
    private fun animateCollapseButton(alarmItemsPanel: View, animations: HashMap<String, Animation>) {
        val collapseButtonBg = animations[animationAlarmGroupCollapseBtnBg]
        if (collapseButtonBg != null)
            alarmItemsPanel.findViewById<View>(R.id.alarmListCellCollapse).startAnimation(collapseButtonBg)

        val collapseButtonIcon = animations[animationAlarmGroupCollapseBtnIcon]
        if (collapseButtonIcon != null)
            alarmItemsPanel.findViewById<View>(R.id.alarmListCellCollapseIcon).startAnimation(collapseButtonIcon)
    }

    /**
     * Picks the thick-border backgrounds only when the group is selected and the display options
     * allow time selection; otherwise the normal backgrounds, so a recycled view never keeps an
     * old border.
     */
    private fun drawAlarmGroupTimeBg(view: View, group: AlarmListCellGroup) {
        val timePanelTopView = view.findViewById<View>(R.id.alarmGroupTimeBgTopImg)
        val timePanelLeftRightView = view.findViewById<View>(R.id.alarmGroupTimeBgLeftRight)
        val timePanelBottomView = view.findViewById<View>(R.id.alarmGroupTimeBgBottomImg)

        if (group.isSelected && displayOptions.allowGroupTimeSelection) {
            timePanelTopView.setBackgroundResource(R.drawable.rounded_top_only_thick_border)
            timePanelLeftRightView.setBackgroundResource(R.drawable.left_right_only_thick_border)
            timePanelBottomView.setBackgroundResource(R.drawable.rounded_bottom_only_thick_border)
        } else {
            timePanelTopView.setBackgroundResource(R.drawable.rounded_top_only)
            timePanelLeftRightView.setBackgroundResource(R.drawable.left_right_only)
            timePanelBottomView.setBackgroundResource(R.drawable.rounded_bottom_only)
        }
    }

    /**
     * Copies one item's type, unit, value, strip colour and sent flag onto its card, and its time
     * and icon onto its time row.
     */
    private fun loadAlarmDetailData(item: AlarmListCellItem, alarmDetail: View, alarmTimePanel: View) {
        alarmDetail.findViewById<TextView>(R.id.alarmListCellTypeTextView ).text = item.typeText
        alarmDetail.findViewById<TextView>(R.id.alarmListCellUnitTextView ).text = item.unitText
        alarmDetail.findViewById<TextView>(R.id.alarmListCellValueTextView ).text = item.valueText
        // A null colour becomes resource 0, which setBackgroundResource treats as removing the
        // background.
        alarmDetail.findViewById<View>(R.id.alarmListCellTopStringView).setBackgroundResource(item.topStripColor ?: 0)
        alarmDetail.findViewById<Button>(R.id.alarmListCellReachbackButton).isSelected = item.isSent
        alarmTimePanel.findViewById<TextView>(R.id.alarmItemTime).text = item.timeText
        alarmTimePanel.findViewById<ImageView>(R.id.alarmItemTimeImageView).setImageResource(item.iconResourceId ?: 0)
    }

    /**
     * The collapsed card shows the first item's details and a time range in the time panel.
     */
    private fun loadCollapsedAlarmData(items: List<AlarmListCellItem>, alarmDetail: View, alarmTimePanel: View) {
        // items[0] throws on an empty list, so a collapsed group needs at least one item.
        val firstItem = items[0]
        val lastItem = items.last()
        alarmDetail.findViewById<TextView>(R.id.alarmListCellTypeTextView ).text = firstItem.typeText
        alarmDetail.findViewById<TextView>(R.id.alarmListCellUnitTextView ).text = firstItem.unitText
        alarmDetail.findViewById<TextView>(R.id.alarmListCellValueTextView ).text = firstItem.valueText
        alarmDetail.findViewById<View>(R.id.alarmListCellTopStringView).setBackgroundResource(firstItem.topStripColor ?: 0)
        alarmDetail.findViewById<Button>(R.id.alarmListCellReachbackButton).isSelected = firstItem.isSent
        alarmTimePanel.findViewById<ImageView>(R.id.alarmListCellIconImageView).setImageResource(firstItem.iconResourceId ?: 0)
        // The start label is set from the first item's timeEndText and the end label from the last
        // item's timeText.
        alarmTimePanel.findViewById<TextView>(R.id.alarmListCellLeftPanelCollapsedTimeStart).text = firstItem.timeEndText
        alarmTimePanel.findViewById<TextView>(R.id.alarmListCellLeftPanelCollapsedTimeEnd).text = lastItem.timeText
    }

    /**
     * Moves the counter text below the stacked dummies; it does nothing unless the view exists and
     * uses ConstraintLayout params.
     */
    private fun setAlarmCountMargins(textView: TextView?, count: Int) {
        // nudge alarm count down from top according to group size
        if (textView != null) {
            val layoutParams = textView.layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                // Example with alarmItemHeight 300px: each layer adds 15px, up to 4 layers, so a
                // group of 6 adds 60px, then 300px and dpToPx(2) are added on top.
                val gradientHeight = truncate(alarmItemHeight * resizer).toInt() * count.coerceAtMost(visibleCards)
                val topMargin = alarmItemHeight + gradientHeight + dpToPx(2)
                layoutParams.topMargin = topMargin
            }
        }
    }

    /**
     * Reports the index captured at bind; a null listener makes the tap do nothing.
     */
    class AlarmGroupToggleClickListener(
        private val index: Int,
        private val toggleGroupListener: ToggleGroupListener?): View.OnClickListener {
        override fun onClick(v: View?) {
            toggleGroupListener?.onToggle(index)
        }
    }

    /**
     * Used for expanded cards so a tap can select the bound item.
     */
    class AlarmGroupItemSelectListener(
        private val container: SwipeContainer,
        private val alarmListCellItem: AlarmListCellItem,
        private val handler: AlarmItemSelectListener?): View.OnClickListener {
        override fun onClick(v: View?) {
            // Selects only when the swipe menu is closed, so a tap on an open card does not also
            // select it.
            if (container.swipeState == SwipeContainer.SwipeState.CLOSED) {
                handler?.onSelect(alarmListCellItem)
            }
        }
    }

    /**
     * Reports the group index captured at bind when its time panel is tapped.
     */
    class AlarmGroupTimeClickListener(
        private val index: Int,
        private val alarmGroupTimeSelectListener: AlarmGroupTimeSelectListener?): View.OnClickListener {
        override fun onClick(v: View?) {
            alarmGroupTimeSelectListener?.onSelect(index)
        }
    }
}
