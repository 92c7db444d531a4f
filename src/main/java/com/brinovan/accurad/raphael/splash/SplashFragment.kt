/*
 * Plays a short exit animation over the splash layout, then removes the fragment and announces the
 * end through a local broadcast. onViewCreated binds the three views. onResume waits until they
 * have been laid out, then slides the logo off to the left, slides the prd image off to the right
 * and fades the background colour to transparent. When the fade ends, the fragment removes itself
 * from its parent manager and sends the end intent. Other code can react to that intent by
 * registering the receiver and filter from splashFragmentAnimationEndObserver with the same
 * LocalBroadcastManager.
 */
package com.brinovan.accurad.raphael.splash

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.brinovan.accurad.raphael.R

/**
 * Action string shared by the sender and the observer's filter; a broadcast reaches the receiver
 * only when both use this same value.
 */
private const val INTENT_SPLASHFRAGMENT_ANIMATION_END = "com.brinovan.accurad.raphael.splash.intent.animation_end"

class SplashFragment : Fragment() {
    private lateinit var backgroundView: ImageView
    private lateinit var logoImageView: ImageView
    private lateinit var prdImageView: ImageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        backgroundView = view.findViewById(R.id.splashBackgroundView)
        logoImageView = view.findViewById(R.id.splashLogoImageView)
        prdImageView = view.findViewById(R.id.splashPrdImageView)
    }

    override fun onResume() {
        super.onResume()

        // The nested posts delay the animations until the three views have gone through layout, so
        // the x and width values read below are real sizes rather than possibly zero.
        backgroundView.post {
        logoImageView.post {
        prdImageView.post {
            // slide out the logo
            android.animation.ValueAnimator.ofFloat(logoImageView.x, -logoImageView.width.toFloat()).apply {
                // The end value of minus the width puts the logo's right edge at its parent's left
                // edge. With a 500 ms delay and 600 ms of movement, the logo is off screen by
                // about 1100 ms.
                startDelay = 500
                duration = 600
                interpolator = FastOutSlowInInterpolator()
                addUpdateListener { animation ->
                    val valueFloat = animation.animatedValue as Float
                    logoImageView.x = valueFloat
                    logoImageView.requestLayout()
                }
                start()
            }

            // slide out the prd image to the right
            android.animation.ValueAnimator.ofFloat(prdImageView.x, backgroundView.width.toFloat() + prdImageView.width).apply {
                // This slide runs from 500 to 1500 ms, so it is still moving when the background
                // fade starts at 1000 ms and it finishes together with that fade.
                startDelay = 500
                duration = 1000
                interpolator = FastOutSlowInInterpolator()
                addUpdateListener { animation ->
                    val valueFloat = animation.animatedValue as Float
                    prdImageView.x = valueFloat
                    prdImageView.requestLayout()
                }
                start()
            }

            // fade out the background
            val fromColor = ContextCompat.getColor(backgroundView.context, R.color.dark_blue_1)
            val toColor = ContextCompat.getColor(backgroundView.context, android.R.color.transparent)
            // ArgbEvaluator blends each channel, alpha included, between the two colours. Because
            // transparent is all zero, the colour loses opacity and darkens toward black at the
            // same time.
            android.animation.ValueAnimator.ofObject(ArgbEvaluator(), fromColor, toColor).apply {
                // The fade runs from 1000 to 1500 ms, and its end listener is the only place that
                // removes the fragment and sends the broadcast.
                startDelay = 1000
                duration = 500
                interpolator = FastOutSlowInInterpolator()
                addUpdateListener {
                    val animatedValue = it.animatedValue as Int
                    backgroundView.setBackgroundColor(animatedValue)
                }
                addListener(object: AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Committing a transaction after the state has been saved throws an
                        // exception, and parentFragmentManager needs an attached fragment, so the
                        // removal is skipped in those cases. When it is skipped, no end broadcast
                        // is sent either, and observers are never notified.
                        if (isAdded && !isStateSaved && !isRemoving && !isDetached) {
                            val fragmentManager = parentFragmentManager.beginTransaction()
                            fragmentManager.remove(this@SplashFragment)
                            fragmentManager.commit()
                            // context can be null once the fragment is detached; in that case no
                            // broadcast is sent.
                            this@SplashFragment.context?.let { notifySplashFragmentAnimationEnd(it) }
                        }
                    }
                })
                start()
            }
        }
        }
        }
    }

    companion object {
        @JvmStatic fun newInstance(): SplashFragment {
            return SplashFragment()
        }
    }
}

// Receiver and filter that run the action once the splash animation has ended
fun splashFragmentAnimationEndObserver(action: () -> Unit): Pair<BroadcastReceiver, IntentFilter> {
    // The receiver ignores both the context and the intent's contents, so every intent that
    // matches the filter runs the action.
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            action()
        }
    }
    val filter = IntentFilter(INTENT_SPLASHFRAGMENT_ANIMATION_END)
    return Pair(receiver, filter)
}

fun notifySplashFragmentAnimationEnd(context: Context) {
    val intent = Intent(INTENT_SPLASHFRAGMENT_ANIMATION_END)
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}
