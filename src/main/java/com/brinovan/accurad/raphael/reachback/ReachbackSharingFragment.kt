/*
 * Hosts a sharing screen made of two child fragments: a reachback selector list and an index list.
 * It also has a header with a select-all or deselect-all button and a send button that slides in
 * and out. Chainable setters store their values, and update() applies them only while the fragment
 * is resumed, so values given earlier are applied at onResume. Selector callbacks set the header
 * text and show or hide the send button. Those show and hide requests pass through a one-slot
 * queue that runs one animation at a time. Two top-level helpers send and observe a local "share
 * sent" broadcast.
 */
package com.brinovan.accurad.raphael.reachback

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.ListIndexCellDisplayItem
import com.brinovan.accurad.raphael.models.ReachbackSelectorDisplayItem
import com.brinovan.accurad.raphael.shared.ClickDelay
import com.brinovan.accurad.raphael.shared.ListIndexesFragment
import com.brinovan.accurad.raphael.shared.dpToPx
import java.lang.ref.WeakReference

/**
 * The sender and the observer both build their intent or filter from this action, so they always
 * match.
 */
private const val INTENT_EVENT_SHARE_SENT = "com.brinovan.accurad.raphael.reachback"

/**
 * The caller must register the returned receiver with the returned filter, and unregister it
 * later. The receiver ignores the intent's contents and runs action once for each matching
 * broadcast.
 */
fun onEventShareSentObserver(action: () -> Unit): Pair<BroadcastReceiver, IntentFilter> =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                action.invoke()
            }
        } to IntentFilter(INTENT_EVENT_SHARE_SENT)

/**
 * Sends a local broadcast with no extras, so it is delivered only to receivers registered through
 * LocalBroadcastManager in this process.
 */
fun notifyEventShareSent(context: Context) {
    val localIntent = Intent(INTENT_EVENT_SHARE_SENT)
    LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent)
}

class ReachbackSharingFragment : Fragment() {

	/**
	 * Invoked with this fragment as receiver whenever the selector child asks for more data.
	 */
	private var onNeededData : (ReachbackSharingFragment.() -> Unit)? = null
	/**
	 * Receives this fragment together with the selector's selected() map when the send button is
	 * tapped.
	 */
	private var onWillSend : ((Pair<ReachbackSharingFragment, Map<String, Set<String>>>) -> Unit)? = null
	/**
	 * Index titles given before resume wait here; onResume displays them and then clears this
	 * field.
	 */
	private var indexTitlesList: List<ListIndexCellDisplayItem>? = null
	/**
	 * Maps a tapped index title to the contact id that the selector scrolls to.
	 */
	private var reachbackContactIdForIndexTitle : (String.() -> String)? = null
	/**
	 * Stays true for the life of this instance, so the child callbacks are wired only on the first
	 * resume.
	 */
	private var areChildFragmentsConfigured = false
	private var headerTitleText = ""
	private var selectAllText = ""
	private var deselectAllText = ""

	private lateinit var headerTitleTextView : TextView
	private lateinit var headerActionButton : Button
	private lateinit var sendButton : Button
	private lateinit var loadingView : ProgressBar
	private val clickDelay by lazy { ClickDelay() }
	/**
	 * True means the header button's next tap selects all. The selector callbacks and
	 * configureSelectionAllPhase flip it.
	 */
	private var isOkayToSelectAll = true
	/**
	 * update() applies this value to both buttons' clickability and to the selector's canSelect.
	 */
	private var isInteractive = true

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_reachback_sharing, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		val reachbackSharingHeaderView = view.findViewById<View>(R.id.reachbackSharingHeaderView)
		headerTitleTextView = reachbackSharingHeaderView.findViewById(R.id.titleAndButtonTitleTextView)
		headerActionButton = reachbackSharingHeaderView.findViewById(R.id.titleAndButtonActionButton)
		sendButton = view.findViewById(R.id.reachbackSharingSendButton)

		// The loading view starts hidden. The show and hide methods first check that this lateinit
		// is set, because they can be called before the view exists.
		loadingView = view.findViewById<ProgressBar>(R.id.reachbackSharingLoadingView).apply {
			visibility = View.GONE
		}
	}

	override fun onResume() {
		super.onResume()

		if (!areChildFragmentsConfigured) {
			areChildFragmentsConfigured = true
			configureReachbackSelectorFragment().configureIndexesFragment()
		}

		// Tapping send does nothing unless the selector child is present and reports at least one
		// selection. The send callback runs through clickDelay.perform.
		sendButton.setOnClickListener {
			reachbackSelectorFragment()?.let {
				if (it.isThereAtLeastOneSelected()) {
					clickDelay.perform { onWillSend?.invoke(Pair(this, it.selected())) }
				}
			}
		}

		updateHeaderActionButtonText()
		// The button toggles only when the selector reports that something can be selected; the
		// text is then refreshed from the flipped flag.
		headerActionButton.setOnClickListener {
			reachbackSelectorFragment()?.let {
				if (it.isThereSomethingCanBeSelected()) {
					configureSelectionAllPhase()
					updateHeaderActionButtonText()
				}
			}
		}

		// isResumed is now true, so the stored title and interactivity are finally applied.
		update()

		indexTitlesList?.let { indexTitlesList ->
			indexesFragment()?.displayItems(indexTitlesList)
		}
		indexTitlesList = null

		// On the first resume the send button hides instantly: it is pushed down 74dp and made
		// INVISIBLE, and the selector's bottom padding is offset by -74dp. A selection later
		// brings the button back.
		if (!isSendButtonHiddenInitially) {
			isSendButtonHiddenInitially = true
			hideSendButton(animated = false)
		}
	}

	/**
	 * Declared here but initialized at construction, like every property initializer, so it is
	 * already false before onResume first runs.
	 */
	private var isSendButtonHiddenInitially = false

	/**
	 * Stores the title. It appears right away when resumed, otherwise at the next onResume.
	 */
	fun headerTitle(text : String) : ReachbackSharingFragment {
		headerTitleText = text
		return update()
	}

	/**
	 * Only stored. The header button shows it when updateHeaderActionButtonText runs, which is at
	 * onResume or on a select-all phase change; update() alone does not refresh it.
	 */
	fun deselectAll(text: String) : ReachbackSharingFragment {
		deselectAllText = text
		return update()
	}

	fun selectAll(text: String) : ReachbackSharingFragment {
		selectAllText = text
		return update()
	}

	/**
	 * Stored, then called through the selector's onNeededData wiring.
	 */
	fun onNeededData(callback : ReachbackSharingFragment.() -> Unit) : ReachbackSharingFragment {
		onNeededData = callback
		return this
	}

	fun onWillSend(callback : (Pair<ReachbackSharingFragment, Map<String, Set<String>>>) -> Unit) : ReachbackSharingFragment {
		onWillSend = callback
		return this
	}

	/**
	 * Passed straight to the selector. If the fragment is not added, the items are dropped, unlike
	 * indexTitles, which are cached.
	 */
	fun reachbackDisplay(items : List<ReachbackSelectorDisplayItem>) : ReachbackSharingFragment {
		reachbackSelectorFragment()?.displayItems(items)
		return this
	}

	/**
	 * Before resume only the most recent list is kept, and onResume displays it.
	 */
	fun indexTitles(list: List<ListIndexCellDisplayItem>) : ReachbackSharingFragment {
		if (!isResumed) {
			indexTitlesList = list
			return this
		}

		indexesFragment()?.displayItems(list = list)
		return this
	}

	fun reachbackContactIdForIndexTitle(callback : String.() -> String) : ReachbackSharingFragment {
		reachbackContactIdForIndexTitle = callback
		return this
	}

	/**
	 * Does nothing until onViewCreated has set loadingView.
	 */
	fun showLoadingView() : ReachbackSharingFragment {
		if (!isLoadingViewInitialized()) return this

		loadingView.visibility = View.VISIBLE
		return this
	}

	fun hideLoadingView() : ReachbackSharingFragment {
		if (!isLoadingViewInitialized()) return this

		loadingView.visibility = View.GONE
		return this
	}

	/**
	 * Lifts the loading view above the send button with a 7dp elevation and tints it white. It
	 * then constrains the view to the send button's end with an 8dp margin, centered vertically.
	 * The constraints apply only if the root view is a ConstraintLayout.
	 */
	fun showSendingLoadingView() : ReachbackSharingFragment {
		if (!isLoadingViewInitialized()) return this

		with(loadingView) {
			translationZ = dpToPx(7).toFloat()
			elevation = dpToPx(7).toFloat()
			visibility = View.VISIBLE
			indeterminateTintList = ContextCompat.getColor(context, android.R.color.white).let { ColorStateList.valueOf(it) }
		}

		ConstraintSet().let { constraintSet ->
			with(constraintSet) {
				constrainHeight(R.id.reachbackSharingLoadingView, dpToPx(28))
				constrainHeight(R.id.reachbackSharingLoadingView, dpToPx(28))
				connect(R.id.reachbackSharingLoadingView, ConstraintSet.END, R.id.reachbackSharingSendButton, ConstraintSet.END, dpToPx(8))
				centerVertically(R.id.reachbackSharingLoadingView, R.id.reachbackSharingSendButton)
			}
			(view as? ConstraintLayout)?.let { constraintSet.applyTo(it) }
        }
		return this
	}

	fun isInteractive(value: Boolean) : ReachbackSharingFragment {
		isInteractive = value
		return update()
	}

	/**
	 * Before resume the call only returns this; the stored values wait for onResume.
	 */
	private fun update() : ReachbackSharingFragment {
		if (!isResumed) return this

		headerTitleTextView.text = headerTitleText

		headerActionButton.isClickable = isInteractive
		sendButton.isClickable = isInteractive
		reachbackSelectorFragment()?.canSelect(isInteractive)

		return this
	}

	/**
	 * Returns null while the fragment is not added, which turns every caller's action into a
	 * no-op.
	 */
	private fun reachbackSelectorFragment() : ReachbackSelectorFragment? {
		if (!isAdded) return null

		return childFragmentManager.findFragmentById(R.id.reachbackSharingSelectorFragment) as? ReachbackSelectorFragment
	}

	private fun indexesFragment() : ListIndexesFragment? {
		if (!isAdded) return null

		return childFragmentManager.findFragmentById(R.id.reachbackSharingIndexesFragment) as? ListIndexesFragment
	}

	/**
	 * Adds a divider to the selector and forwards its data requests. Its select-all and
	 * deselect-all signals drive the header text, and its selection signals drive the send button.
	 */
	private fun configureReachbackSelectorFragment() : ReachbackSharingFragment {
		reachbackSelectorFragment()?.apply {
			addDivider()
			dividerEnd(margin = 0) // Cancel the end margin
			onNeededData { onNeededData?.invoke(this@ReachbackSharingFragment) }
			onOkayToSelectAll {
				isOkayToSelectAll = true
				updateHeaderActionButtonText()
			}
			onOkayToDeselectAll {
				isOkayToSelectAll = false
				updateHeaderActionButtonText()
			}
			onAtLeastOneSelected { showSendButton() }
			onNothingSelected { hideSendButton() }

		} ?: return this
		return this
	}

	/**
	 * When an index is tapped, its title (info.second) goes through the host mapping to a contact
	 * id, and the selector scrolls there. Nothing happens if no mapping is set.
	 */
	private fun configureIndexesFragment() : ReachbackSharingFragment {
		indexesFragment()?.apply {
			onSelectIndex { info ->
				reachbackContactIdForIndexTitle?.let { reachbackContactIdForTitle ->
					reachbackSelectorFragment()?.let { reachbackSelectorFragment ->
						val contactId = reachbackContactIdForTitle(info.second)
						val target = WeakReference(reachbackSelectorFragment)
						target.get()?.scrollTo(contactId)
						target.clear()
					}
				}
			}

		} ?: return this
		return this
	}

	/**
	 * Example: with isOkayToSelectAll true, willSelectAll is true, the flag becomes false and
	 * selectAll() runs, so the next tap deselects all.
	 */
	private fun configureSelectionAllPhase() : ReachbackSharingFragment {
		val willSelectAll = isOkayToSelectAll
		isOkayToSelectAll = !willSelectAll

		reachbackSelectorFragment()?.let {
			if (willSelectAll) it.selectAll() else it.deselectAll()
		}
		return update()
	}

	/**
	 * The property-reference check avoids the exception that reading an unset lateinit would
	 * throw.
	 */
	private fun isLoadingViewInitialized() = ::loadingView.isInitialized

	private fun updateHeaderActionButtonText() : ReachbackSharingFragment {
		headerActionButton.text = if (isOkayToSelectAll) selectAllText else deselectAllText

		return this
	}

	/**
	 * Pending request: first is show (true) or hide (false), and second is whether to animate.
	 * Only the latest is kept, so a hide followed by a show during an animation leaves only the
	 * show to run afterward.
	 */
	private var sendButtonAnimationOperation : Pair<Boolean, Boolean>? = null
	private var isSendButtonAnimating = false

	/**
	 * Records the request; it starts at once only if no animation is running, otherwise the end
	 * listener picks it up.
	 */
	private fun hideSendButton(animated: Boolean = true) : ReachbackSharingFragment = Pair(false, animated).let {
		sendButtonAnimationOperation = it
		return if (!isSendButtonAnimating) tryToPerformSendButtonAnimation() else this
	}

	private fun showSendButton(animated: Boolean = true) : ReachbackSharingFragment = Pair(true, animated).let {
		sendButtonAnimationOperation = it
		return if (!isSendButtonAnimating) tryToPerformSendButtonAnimation() else this
	}

	/**
	 * Runs for each new request and at every animation end or cancel. It clears the slot so each
	 * request runs once, and it resets the animating flag when nothing is left.
	 */
	private fun tryToPerformSendButtonAnimation() : ReachbackSharingFragment {
		val operation = sendButtonAnimationOperation
		if (operation == null) {
			isSendButtonAnimating = false
			return this
		}

		isSendButtonAnimating = true
		sendButtonAnimationOperation = null
		return if (operation.first) startShowingSendButton(operation.second) else startHidingSendButton(operation.second)
	}

	/**
	 * Offsets the selector's bottom padding by +74dp to make room for the button. The animated
	 * path springs translationY back to 0. The other path uses a zero-duration animator so that
	 * its listener still advances the queue.
	 */
	private fun startShowingSendButton(animated : Boolean) : ReachbackSharingFragment {
		reachbackSelectorFragment()?.offsetBottomPaddingTo(dpToPx(74))
		sendButton.visibility = if (animated) View.VISIBLE else View.INVISIBLE

		if (animated) {
			with(SpringAnimation(sendButton, DynamicAnimation.TRANSLATION_Y, 0f)) {
				spring.stiffness = SpringForce.STIFFNESS_LOW
				spring.dampingRatio = SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY
				setStartVelocity(0f)
				addEndListener(sendButtonDynamicAnimationListener)
				start()
			}
			return this
		}

		with(ObjectAnimator.ofFloat(sendButton, "translationY", 0f)) {
			duration = 0
			addListener(sendButtonObjectAnimatorListener)
			start()
		}

		return this
	}

	/**
	 * Slides the button down 74dp, the same amount the padding changes, over 350ms, or at once
	 * when not animated.
	 */
	private fun startHidingSendButton(animated : Boolean) : ReachbackSharingFragment {
		reachbackSelectorFragment()?.offsetBottomPaddingTo(-dpToPx(74))
		sendButton.visibility = if (animated) View.VISIBLE else View.INVISIBLE

		with(ObjectAnimator.ofFloat(sendButton, "translationY", dpToPx(74).toFloat())) {
			duration = if (animated) 350 else 0
			addListener(sendButtonObjectAnimatorListener)
			start()
		}

		return this
	}

	/**
	 * One lazily built listener is shared by every ObjectAnimator. Both end and cancel advance the
	 * queue, so isSendButtonAnimating cannot stay true after a cancel.
	 */
	private val sendButtonObjectAnimatorListener by lazy {
		return@lazy object : Animator.AnimatorListener {
			override fun onAnimationEnd(animator: Animator) {
				tryToPerformSendButtonAnimation()
			}

			override fun onAnimationCancel(animator: Animator) { tryToPerformSendButtonAnimation() }
			override fun onAnimationRepeat(animator: Animator) { }
			override fun onAnimationStart(animator: Animator) { }
		}
	}

	/**
	 * A DynamicAnimation end listener also runs when the spring is canceled, so the queue advances
	 * either way.
	 */
	private val sendButtonDynamicAnimationListener by lazy {
		return@lazy DynamicAnimation.OnAnimationEndListener { _, _, _, _ ->
			tryToPerformSendButtonAnimation()
		}
	}

	companion object {

		/**
		 * Takes no arguments; callers configure the fragment afterward through the chainable
		 * setters.
		 */
		@JvmStatic
		fun newInstance() = ReachbackSharingFragment()
	}
}
