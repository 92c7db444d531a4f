/*
 * Collects a four-digit PIN through ten digit buttons and a backspace button, pushing digits onto
 * a stack and selecting one mask view per entered digit. When the fourth digit is pushed it calls
 * the onWillVerify callback, which can read pinCode() and drive the fragment through chained calls
 * such as updateError, reset, showLoadingView or isInteractive. Those calls may come before the
 * view exists; onViewCreated reapplies only the stored interactivity. convertToNumberFrom builds
 * the integer by weighting digits with powers of ten counted from the top of the stack.
 */
package com.brinovan.accurad.raphael.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.shared.ClickDelay
import java.util.Stack
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * Number of digits that completes a PIN: it caps pushes in handleNumberButtonAction and triggers
 * onWillVerify when reached, and maskViews holds exactly this many views.
 */
private const val DIGIT_COUNT_OF_PIN = 4

/**
 * This class defines a PIN requester with the associated graphics
 */
class PinRequesterFragment : Fragment() {
    private var onWillVerify: ((PinRequesterFragment) -> Unit)? = null
    private lateinit var maskContainer: ConstraintLayout
    private lateinit var buttonContainer: ConstraintLayout
    private var maskViews: List<View> = listOf()
    private var numberButtons: List<Button> = listOf()
    private lateinit var backspaceButton: ImageButton
    /**
     * Digits in entry order with the most recent on top; its size is the count of selected mask
     * views.
     */
    private val pinStack: Stack<Int> = Stack()
    private lateinit var loadingView: ProgressBar
    private lateinit var errorTextView: TextView
    /**
     * Stored only for the caller to read back through requestId(); nothing in this class uses it.
     */
    private var requestId: Int? = null
    private val clickDelay: ClickDelay by lazy {
        ClickDelay().delay(100L)
    }
    private var isInteractive = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_pin_requester, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        maskContainer = view.findViewById(R.id.pinRequesterMaskContainer)
        buttonContainer = view.findViewById(R.id.pinRequesterButtonContainer)
        backspaceButton = buttonContainer.findViewById(R.id.pinRequesterBackspaceButton)
        maskViews = listOf(
            maskContainer.findViewById(R.id.pinRequesterPassMaskButton1),
            maskContainer.findViewById(R.id.pinRequesterPassMaskButton2),
            maskContainer.findViewById(R.id.pinRequesterPassMaskButton3),
            maskContainer.findViewById(R.id.pinRequesterPassMaskButton4)
        )
        // List order makes each button's index its digit: index 0 holds pinRequesterButton10,
        // which therefore enters 0, and pinRequesterButton1 to 9 enter 1 to 9.
        numberButtons = listOf(
            buttonContainer.findViewById(R.id.pinRequesterButton10),
            buttonContainer.findViewById(R.id.pinRequesterButton1),
            buttonContainer.findViewById(R.id.pinRequesterButton2),
            buttonContainer.findViewById(R.id.pinRequesterButton3),
            buttonContainer.findViewById(R.id.pinRequesterButton4),
            buttonContainer.findViewById(R.id.pinRequesterButton5),
            buttonContainer.findViewById(R.id.pinRequesterButton6),
            buttonContainer.findViewById(R.id.pinRequesterButton7),
            buttonContainer.findViewById(R.id.pinRequesterButton8),
            buttonContainer.findViewById(R.id.pinRequesterButton9)
        )
        loadingView = view.findViewById(R.id.pinRequesterLoadingView)
        errorTextView = view.findViewById(R.id.pinRequesterErrorTextView)

        backspaceButton.setOnClickListener {
            clickDelay.perform {
                handleBackspaceAction()
            }
        }

        numberButtons.forEachIndexed { index, it ->
            it.setOnClickListener {
                clickDelay.perform {
                    handleNumberButtonAction(index)
                }
            }
        }

        // Applies any value given to isInteractive() before the view existed, when numberButtons
        // was still empty and backspaceButton unset.
        toggleInteractivity(isInteractive)
    }

    // PUBLIC INTERFACE

    /**
     * Set the callback run when the full code has been entered
     */
    fun onWillVerify(callback: (PinRequesterFragment) -> Unit): PinRequesterFragment {
        onWillVerify = callback
        return this
    }

    /**
     * @return The pin code if exists
     */
    fun pinCode(): Int? {
        // Null when nothing is entered; a partial entry is not rejected, so digits 1 then 2 yield
        // 12.
        return convertToNumberFrom(pinStack)
    }

    /**
     * Reset the pin
     */
    fun reset(): PinRequesterFragment {
        pinStack.removeAllElements()
        updateError("")

        // Before onViewCreated maskViews is empty, so no mask changes, though the digits are still
        // dropped.
        return selectMask(0)
    }

    /**
     * Set whether the pin view is interactive
     */
    fun isInteractive(value: Boolean): PinRequesterFragment {
        isInteractive = value
        toggleInteractivity(value)

        return this
    }

    /**
     * Show the loading view
     */
    fun showLoadingView(): PinRequesterFragment {
        // These guards let the fragment be configured before onViewCreated; such early calls
        // change nothing visible and are not replayed later.
        if (::loadingView.isInitialized) {
            loadingView.visibility = View.VISIBLE
        }

        return this
    }

    /**
     * Hide the loading view
     */
    fun hideLoadingView(): PinRequesterFragment {
        if (::loadingView.isInitialized) {
            loadingView.visibility = View.INVISIBLE
        }

        return this
    }

    /**
     * Request identifier setter
     */
    fun requestId(value: Int): PinRequesterFragment {
        requestId = value

        return this
    }

    /**
     * Request identifier getter
     */
    fun requestId(): Int? {
        return requestId
    }

    /**
     * Updates the error label
     */
    fun updateError(text: String): PinRequesterFragment {
        if (::errorTextView.isInitialized) {
            errorTextView.text = text
        }

        return this
    }

    // DEFAULT INTERFACE

    /**
     * Handle a click on backspace
     */
    internal fun handleBackspaceAction(): PinRequesterFragment {
        if (pinStack.isNotEmpty()) {
            pinStack.pop()
        }

        selectMask(pinStack.size)

        return this
    }

    /**
     * Handle a click on a number
     */
    internal fun handleNumberButtonAction(value: Int): PinRequesterFragment {
        // A fifth digit is ignored, so the stack never exceeds four entries until backspace or
        // reset.
        if (pinStack.size >= DIGIT_COUNT_OF_PIN) {
            return this
        }
        pinStack.push(value)

        selectMask(pinStack.size)
        // If it's the last entered number that triggers the code checking
        if (pinStack.size >= DIGIT_COUNT_OF_PIN) {
            // Runs synchronously with all four digits on the stack, so the callback can read
            // pinCode().
            onWillVerify?.invoke(this)
        }

        // Runs after the callback returns, so error text set synchronously inside onWillVerify is
        // cleared and only text set later stays visible.
        updateError("")

        return this
    }

    // HELPER METHODS

    /**
     * Select the mask views before the given index
     */
    private fun selectMask(until: Int): PinRequesterFragment {
        maskViews.forEachIndexed { index, view ->
            val willSelect = index < until
            // Selects the first until views; for example until 2 selects masks 1 and 2 and
            // deselects 3 and 4.
            view.isSelected = willSelect
        }

        return this
    }

    /**
     * Enables or disables the pin view buttons
     */
    private fun toggleInteractivity(isInteractive: Boolean): PinRequesterFragment {
        numberButtons.forEach {
            it.isClickable = isInteractive
            it.isEnabled = isInteractive
        }

        if (::backspaceButton.isInitialized) {
            backspaceButton.isClickable = isInteractive
            backspaceButton.isEnabled = isInteractive
        }

        return this
    }

    companion object {
        @JvmStatic
        fun newInstance() = PinRequesterFragment()
    }
}

// CONVERSION UTILITIES

/**
 * Convert the stack into a number
 */
fun convertToNumberFrom(stack: Stack<Int>): Int? {
    // An empty stack gives null rather than 0, which is how pinCode() reports no entry.
    if (stack.isEmpty()) {
        return null
    }

    var value = 0
    // Stack iterates from bottom to top, so reversing puts the newest digit at index 0, the ones
    // place.
    val reversedList = stack.reversed()

    // Pushes 1, 2, 3, 4 give 4 + 30 + 200 + 1000 = 1234; pushes 0, 0, 4, 2 give 42, so leading
    // zeros are not kept.
    reversedList.forEachIndexed { index, it ->
        val multiplier = if (it != 0) {
            (10.0.pow(index) * it).roundToInt()
        } else {
            0
        }
        value += multiplier
    }

    return value
}
