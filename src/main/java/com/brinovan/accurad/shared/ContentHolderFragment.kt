package com.brinovan.accurad.shared

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.brinovan.accurad.R
import kotlin.jvm.JvmStatic

/**
 * A simple [Fragment] subclass.
 * Use the [ContentHolderFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ContentHolderFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_content_holder, container, false)
    }

    companion object {

        @JvmStatic
        fun newInstance() = ContentHolderFragment()
    }
}
